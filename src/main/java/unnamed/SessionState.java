package unnamed;

import java.nio.charset.StandardCharsets;

public class SessionState {
	public static SessionState current;
	// Both references point to the same instance
	public static SessionState shared = SessionState.current = new SessionState();

	public int count = 0, index = 0;

	public String label, description;
	// As a row of the groupcu_ dictionary.
	public int id = 0, deleted = 0;
	public String code = "", name = "", shortName = "";
	
	/**
	 * Starts with empty strings rather than null, and zero counters.
	 */
	public SessionState() {
		label = "";
		description = "";
		count = 0;
		index = 0;
	}

	/**
	 * Undoes the protocol's encoding of dictionary texts: the server sends them as the hex digits
	 * of their UTF-8 bytes, optionally after "0x", as it sends the values of extra fields. It is the
	 * data's encoding, not a hidden string. Fewer than two digits give "", as in hexToString.
	 */
	public String decode(String hex) {
		String bytes = AppUtils.instance.hexToString(hex);
		return new String(bytes.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}
}
