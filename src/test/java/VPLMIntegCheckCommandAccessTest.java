/*
 * Checks the two access programs against one Production Part in the in-memory database. isVPMUser
 * must follow the command roles, the ECC and streamline environment switches, the part's policy
 * classification and any CAD specification. allowCreatCADStructure must refuse once the part or
 * any part below it in the EBOM is linked to a VPM reference. Each case changes one condition and
 * restores it before the next.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMEntity;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMEntity.Rec;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.util.Arrays;
import java.util.HashMap;

import matrix.db.Context;
import matrix.db.JPO;

import org.junit.Before;
import org.junit.Test;

public class VPLMIntegCheckCommandAccessTest {
  private final Context context = new Context("creator", "ctx::VPLMProjectLeader.Company.Default", "VPLM");
  private Rec part;

  @Before
  public void fillDatabase() {
    // DB, TYPES and COMMANDS are static and outlive a test, so they are reset here; otherwise a
    // command removed in one test would be missing in the next.
    VPLMEntity.DB.clear();
    VPLMEntity.TYPES.put("VPMReference", "PLMCoreReference");
    VPLMEntity.TYPES.put("CATIA Part", "CAD Model");
    MqlUtil.COMMANDS.put("VPLMIntegSynchWithVPLM", Arrays.asList("VPLMProjectLeader"));
    MqlUtil.COMMANDS.put("vplm::SynchronizeWithMatrix", Arrays.asList("VPLMCreator"));
    // Maps each policy to its classification, which is read once BGTP_STREAMLINE is on: Production
    // passes and Development refuses.
    PropertyUtil.setAdminProperty("Policy", "Development Part", "PolicyClassification", "Development");
    PropertyUtil.setAdminProperty("Policy", "Production Part", "PolicyClassification", "Production");
    part = VPLMEntity.newObject("Part", "P", "A", "Production Part");
  }

  private static String[] args(Rec object) throws Exception {
    HashMap<String, String> programMap = new HashMap<String, String>();
    programMap.put("objectId", object.id);
    return JPO.packArgs(programMap);
  }

  private boolean isVPMUser() throws Exception {
    return VPLMIntegCheckCommandAccess_mxJPO.isVPMUser(context, args(part));
  }

  @Test
  public void isVPMUserGrantsARoleOfTheSynchronisationCommands() throws Exception {
    assertTrue(isVPMUser());
  }

  @Test
  public void isVPMUserBranches() throws Exception {
    context.role = "VPLMCreator";
    assertTrue("second command, no prefix or tail", isVPMUser());
    context.role = "ctx::Reader.Company.Default";
    assertFalse("role of neither command", isVPMUser());
    context.role = "VPLMCreator";

    part.interfaces.add("ECCSync");
    assertTrue("PUE ECO off", isVPMUser());
    // Only an ECCSync part together with PUE_ECO_SYNC set to true refuses; the interface alone
    // still passes, as the step before shows.
    context.env.put("PUE_ECO_SYNC", "true");
    assertFalse("PUE ECO on, part configured for ECC", isVPMUser());
    context.env.remove("PUE_ECO_SYNC");

    context.env.put("BGTP_STREAMLINE", "true");
    assertTrue("production policy", isVPMUser());
    part.policy = "Development Part";
    assertFalse("development policy", isVPMUser());
    // A policy with no classification property is expected to throw VPLMIntegException rather than
    // return false.
    part.policy = "Unknown Policy";
    try {
      isVPMUser();
      fail("unknown policy");
    } catch (VPLMIntegException expected) {
    }
    context.env.remove("BGTP_STREAMLINE");

    MqlUtil.COMMANDS.remove("vplm::SynchronizeWithMatrix");
    assertFalse("unknown command", isVPMUser());
    MqlUtil.COMMANDS.put("vplm::SynchronizeWithMatrix", Arrays.asList("VPLMCreator"));

    // Through TYPES, CATIA Part is a kind of CAD Model, so this new specification is expected to
    // refuse access.
    VPLMEntity.newConnection("Part Specification", part, VPLMEntity.newObject("CATIA Part", "C", "A", null));
    assertFalse("specified by a CAD model", isVPMUser());
  }

  private boolean allowCreatCADStructure(Rec object) throws Exception {
    return VPLMIntegCheckCommandAccess_mxJPO.allowCreatCADStructure(context, args(object));
  }

  @Test
  public void allowCreatCADStructureHidesForALinkedPart() throws Exception {
    assertTrue(allowCreatCADStructure(part));
    VPLMEntity.newConnection("Part Specification", part, VPLMEntity.newObject("VPMReference", "R", "1", null));
    assertFalse(allowCreatCADStructure(part));
  }

  @Test
  public void allowCreatCADStructureWalksTheWholeStructure() throws Exception {
    Rec child = VPLMEntity.newObject("Part", "C", "A", null);
    Rec grandchild = VPLMEntity.newObject("Part", "G", "A", null);
    // An unlinked sibling S comes first, so the walk must carry on past it to reach the linked
    // grandchild.
    VPLMEntity.newConnection("EBOM", part, VPLMEntity.newObject("Part", "S", "A", null));
    VPLMEntity.newConnection("EBOM", part, child);
    VPLMEntity.newConnection("EBOM", child, grandchild);
    assertTrue("nothing linked", allowCreatCADStructure(part));
    assertTrue("no children", allowCreatCADStructure(grandchild));
    VPLMEntity.newConnection("Part Specification", grandchild, VPLMEntity.newObject("VPMReference", "R", "1", null));
    assertFalse("grandchild linked", allowCreatCADStructure(part));
  }
}
