/*
 * Builds a level request URL signed with a salted hash of user, game and level, reads the whole
 * response into memory and returns it as a string; failures propagate to the caller.
 */
package com.zenvirex.maze.levels;

import com.games.common.util.HashUtil;
import com.games.common.util.ServerAddress;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;

public class LevelFetcher {
	
	String game, userId, level;

	public LevelFetcher(String user_id, String gameType, String lvl) {
		game = gameType;
		userId = user_id;
		level = lvl;
		
	}
	
	public String download() throws Exception {
		try {
			// Build request
			String req = ServerAddress.url("/wp-content/levels/index.php?id=")+userId+"&game="+game+"&level="+level+"&hash="+HashUtil.sha1Salted(userId+game+level);
			URL url = new URL(req);
			BufferedInputStream in = new BufferedInputStream(url.openStream());
			
			// Read the stream, decoding it whole so no character is split between chunks
			byte[] bytes = new byte[1024];
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int read = 0;
			try {
				// read returns -1 at end of stream, which ends the loop.
				while((read = in.read(bytes)) > 0) {
					out.write(bytes, 0, read);
				}
			} finally {
				in.close();
			}
			
			// Decodes with the platform default charset.
			return out.toString();
		} catch(Exception e) {
			throw e;
		}
		
	}

}
