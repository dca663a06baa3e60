/*
 * Contract for items exposing an enabled flag, integer key and source message.
 */
package unnamed;

public interface ItemProvider
{ boolean isEnabled();
  int        getKey();
  ProtoMessage  getSource();
}
