/*
 * Declares a cloneable node that reports its owner and source messages and copies itself for
 * another message.
 */
package unnamed;

public interface CopyableNode extends ProtoMessageBase, Cloneable
{
	ProtoMessage getOwner();
	CopyableNode copyWith(ProtoMessage message);
	ProtoMessage getSource();
}
