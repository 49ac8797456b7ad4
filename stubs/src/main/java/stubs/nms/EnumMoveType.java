/* Stand-in for the server's internal kinds of move. */
package stubs.nms;

public enum EnumMoveType { SELF, PLAYER, PISTON }
