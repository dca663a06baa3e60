/*
 * Parses a MessageType from CodedInput, resolving extensions through ExtensionLookup.
 */
package unnamed;

public interface MessageParser<MessageType> {
  MessageType parsePartialFrom(CodedInput input, ExtensionLookup extensions)
      throws InvalidMessageException;
}
