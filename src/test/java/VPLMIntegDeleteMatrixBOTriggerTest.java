/*
 * Drives the delete trigger's mxMain with the environment of a Part Specification connection from
 * part F to a VPMControlled reference, and checks whether part F is deleted. fillDatabase rebuilds
 * the data and a fresh context and sets each variable through an mql set env command. deletes()
 * requires 0 back and reports whether the part is gone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMEntity;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMEntity.Rec;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMIntegSessionUtils;

import java.util.Arrays;

import matrix.db.Context;

import org.junit.Before;
import org.junit.Test;

public class VPLMIntegDeleteMatrixBOTriggerTest {
  private Context context;
  private Rec part, reference, link;

  @Before
  public void fillDatabase() throws Exception {
    VPLMEntity.DB.clear();
    VPLMEntity.TYPES.put("VPMReference", "PLMCoreReference");
    context = new Context("creator", "VPLMCreator", "VPLM");
    part = VPLMEntity.newObject("Part", "F", "A", null);
    reference = VPLMEntity.newObject("VPMReference", "R", "1", null);
    reference.attributes.put("VPMControlled", "TRUE");
    link = VPLMEntity.newConnection("Part Specification", part, reference);
    setEnv("RELID", link.id);
    setEnv("RELTYPE", link.type);
    setEnv("FROMOBJECTID", part.id);
    setEnv("TOOBJECTID", reference.id);
    setEnv("USER", context.user);
  }

  private void setEnv(String name, String value) throws Exception {
    MqlUtil.mqlCommand(context, "set env $1 $2;", new String[] { name, value });
  }

  /** Runs the trigger; true when it deleted the part. */
  private boolean deletes() throws Exception {
    // 0 is required whether or not anything was deleted, so only the part's absence tells the
    // outcomes apart.
    assertEquals(0, new VPLMIntegDeleteMatrixBOTrigger_mxJPO().mxMain(context, new String[0]));
    return VPLMEntity.find(part.id) == null;
  }

  @Test
  public void deletesThePartDisconnectedFromAVPMReference() throws Exception {
    assertTrue(deletes());
    assertFalse("the transaction that it started is committed", context.isTransactionActive());
  }

  @Test
  public void deletesNothingWhenAConditionFails() throws Exception {
    // Each entry spoils one condition of the passing setup: the resolved-delete flag, the User
    // Agent user, another application, a running sync, a web call, an unknown or non-VPM target,
    // an uncontrolled reference, or ECC with PUE_ECO_SYNC.
    Runnable[] failures = {
        () -> context.customData.put("DELETE_RESOLVED_VPLM", "true"),
        () -> context.env.put("USER", "User Agent"),
        () -> context.application = "Engineering",
        () -> context.synchronizing = true,
        () -> VPLMIntegSessionUtils.callFromWebApplication = true,
        () -> context.env.put("TOOBJECTID", "0.999"),
        () -> context.env.put("TOOBJECTID", VPLMEntity.newObject("Document", "D", "1", null).id),
        () -> reference.attributes.remove("VPMControlled"),
        () -> { part.interfaces.add("ECCSync"); context.env.put("PUE_ECO_SYNC", "true"); } };
    for (int i = 0; i < failures.length; i++) {
      fillDatabase();
      // The web-call flag is static, so it is cleared before each case and again after the loop so
      // that other tests are not affected.
      VPLMIntegSessionUtils.callFromWebApplication = false;
      failures[i].run();
      assertFalse("condition " + i, deletes());
      assertFalse("transaction of condition " + i, context.isTransactionActive());
    }
    VPLMIntegSessionUtils.callFromWebApplication = false;
  }

  @Test
  public void marksTheIncomingConnectionsInsteadOfDeleting() throws Exception {
    Rec incoming = VPLMEntity.newConnection("EBOM", VPLMEntity.newObject("Part", "G", "A", null), part);
    // With an EBOM connection into the part and RELTYPE EBOM, the part is expected to stay and the
    // incoming connection to be marked for update.
    setEnv("RELTYPE", "EBOM");
    assertFalse(deletes());
    assertTrue(incoming.markedForUpdate);
  }

  @Test
  public void readsTheRestFromTheConnectionWhenOnlyRelidIsSet() throws Exception {
    // Keeping only RELID and USER makes the trigger read the type and both ends from the
    // connection itself.
    context.env.keySet().retainAll(Arrays.asList("RELID", "USER"));
    assertTrue(deletes());
    fillDatabase();
    setEnv("FROMOBJECTID", "");
    setEnv("TOOBJECTID", "");
    assertTrue("empty values count as missing", deletes());
  }

  @Test
  public void leavesAnActiveTransactionOpenAndStopsDuringSync() throws Exception {
    context.start(true);
    setEnv("VPLMInteg-DuringSyncExecution", "true");
    assertFalse(deletes());
    setEnv("VPLMInteg-DuringSyncExecution", "false");
    assertTrue(deletes());
    // The transaction was open before the trigger ran, so it is expected to stay open rather than
    // be committed.
    assertTrue(context.isTransactionActive());
  }
}
