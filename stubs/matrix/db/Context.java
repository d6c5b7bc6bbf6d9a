// The server's stand-in: a session on the in-memory database, with its user, role, application,
// transaction flag, custom data and MQL env variables.
package matrix.db;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import matrix.util.MatrixException;

public class Context {
  public String user;
  public String role;
  public String application;
  public boolean synchronizing;
  public final Map<String, String> customData = new HashMap<String, String>();
  public final Map<String, String> env = new HashMap<String, String>();
  /** Users replaced by pushed contexts, the last pushed first. */
  public final Deque<String> pushedUsers = new ArrayDeque<String>();
  private boolean transaction;

  public Context(String user, String role, String application) {
    this.user = user;
    this.role = role;
    this.application = application;
  }

  public String getRole() {
    return role;
  }

  public String getCustomData(String name) {
    return customData.get(name);
  }

  public boolean isTransactionActive() {
    return transaction;
  }

  public void start(boolean update) throws MatrixException {
    if (transaction)
      throw new MatrixException("a transaction is already active");
    transaction = true;
  }

  public void commit() throws MatrixException {
    if (!transaction)
      throw new MatrixException("no transaction is active");
    transaction = false;
  }

  /** Ends the transaction like commit: the in-memory data keeps nothing to roll back. */
  public void abort() throws MatrixException {
    commit();
  }
}
