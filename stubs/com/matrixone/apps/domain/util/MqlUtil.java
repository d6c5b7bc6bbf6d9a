// The server's stand-in: the few MQL commands that the programs send, run on the in-memory data.
package com.matrixone.apps.domain.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

public class MqlUtil {
  /** The commands and their users. */
  public static final Map<String, List<String>> COMMANDS = new HashMap<String, List<String>>();

  /**
   * Runs "print command X select user dump S", "get env X" or "set env X V", each word $n being
   * replaced by args[n-1].
   */
  public static String mqlCommand(Context context, String command, String[] args) throws MatrixException {
    String[] words = command.replaceAll(";\\s*$", "").trim().split("\\s+");
    for (int i = 0; i < words.length; i++)
      if (words[i].matches("\\$\\d+"))
        words[i] = args[Integer.parseInt(words[i].substring(1)) - 1];
    String verb = words[0] + " " + words[1];
    if (verb.equals("print command") && words.length == 7 && words[4].equals("user")) {
      List<String> users = COMMANDS.get(words[2]);
      if (users == null)
        throw new MatrixException("Command '" + words[2] + "' does not exist");
      return String.join(words[6], users);
    } else if (verb.equals("get env") && words.length == 3) {
      return context.env.get(words[2]);
    } else if (verb.equals("set env") && words.length == 4) {
      context.env.put(words[2], words[3]);
      return "";
    }
    throw new MatrixException("Unknown command: " + String.join(" ", words));
  }
}
