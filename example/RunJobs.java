// The start: the server's part and no more. It fills a small database in the server's stand-in
// (stubs/), calls each of the four programs as the server would, and prints what each returned
// or changed. The stand-in's trace goes to standard error.
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMEntity;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMEntity.Rec;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMIntegParamObject;

import java.util.Arrays;
import java.util.HashMap;

import matrix.db.Context;
import matrix.db.JPO;

/**
 * Builds a small VPM structure and a Part structure in the in-memory database, joins them with
 * Part Specification and VPMProjection connections, then calls isVPMUser, allowCreatCADStructure,
 * copyEBOMProjection and the delete trigger's mxMain in turn and prints what each returned or
 * changed. All four calls read the same database, type tree and command table, so the setup must
 * come first. The trigger runs last because it may delete part F.
 */
public class RunJobs {
  public static void main(String[] args) throws Exception {
    VPLMEntity.TYPES.put("VPMReference", "PLMCoreReference");
    VPLMEntity.TYPES.put("VPMInstance", "PLMCoreInstance");
    // Each synchronisation command lists the roles that may run it. The context's role is
    // VPLMCreator once its ctx:: prefix and .Company.Default tail are cut off, and that role is on
    // the second list.
    MqlUtil.COMMANDS.put("VPLMIntegSynchWithVPLM", Arrays.asList("VPLMProjectLeader"));
    MqlUtil.COMMANDS.put("vplm::SynchronizeWithMatrix", Arrays.asList("VPLMCreator", "VPLMAdmin"));
    VPLMIntegParamObject params = VPLMIntegParamObject.getInstance(null, "VPLMInteg-SynchParameters", "vplm");
    params.navigationRelations.put("Part", "EBOM");
    params.mappingRelations.put("EBOM", "VPMProjection");
    Context context = new Context("creator", "ctx::VPLMCreator.Company.Default", "VPLM");

    // The VPM side: a root reference with an instance of a leaf reference.
    Rec root = VPLMEntity.newObject("VPMReference", "root", "1", null);
    Rec leaf = VPLMEntity.newObject("VPMReference", "leaf", "1", null);
    Rec vpmInstance = VPLMEntity.newConnection("VPMInstance", root, leaf);
    // Part A, specified by both references, has revisions A and B, each with an instance of part C;
    // part D has an instance of part A.
    Rec partA = VPLMEntity.newObject("Part", "A", "A", "Production");
    Rec partB = VPLMEntity.newObject("Part", "A", "B", "Production");
    Rec partC = VPLMEntity.newObject("Part", "C", "A", "Production");
    Rec partD = VPLMEntity.newObject("Part", "D", "A", "Production");
    VPLMEntity.newConnection("Part Specification", partA, root);
    VPLMEntity.newConnection("Part Specification", partA, leaf);
    Rec instanceA = VPLMEntity.newConnection("EBOM", partA, partC);
    Rec instanceB = VPLMEntity.newConnection("EBOM", partB, partC);
    // Sharing the logical id marks rev B's EBOM connection as the counterpart of rev A's, and that
    // pairing decides where the copied projection goes.
    instanceB.logicalId = instanceA.logicalId;
    VPLMEntity.newConnection("EBOM", partD, partA);
    // The projection joins two connections, not objects: rev A's EBOM instance and the VPM
    // instance under root.
    VPLMEntity.newConnection("VPMProjection", instanceA, vpmInstance).attributes.put("Quantity", "2");

    System.out.println("1. isVPMUser, role " + context.role + ": " + VPLMIntegCheckCommandAccess_mxJPO.isVPMUser(context, packObjectId(partC)));
    context.role = "Reader";
    System.out.println("   isVPMUser, role " + context.role + ": " + VPLMIntegCheckCommandAccess_mxJPO.isVPMUser(context, packObjectId(partC)));

    // Part D itself has no specification, but the walk reaches its EBOM child A, which is linked
    // to root, so false is expected; C has neither a link nor children.
    System.out.println("2. allowCreatCADStructure, part D (its child A is linked): " + VPLMIntegCheckCommandAccess_mxJPO.allowCreatCADStructure(context, packObjectId(partD)));
    System.out.println("   allowCreatCADStructure, part C (not linked): " + VPLMIntegCheckCommandAccess_mxJPO.allowCreatCADStructure(context, packObjectId(partC)));

    // Rev B is the next object of the same type and name made after rev A, and part B was made
    // right after part A here.
    new VPLMIntegCopyEBOMProjection_mxJPO().copyEBOMProjection(context, new String[] { partA.id });
    System.out.println("3. copyEBOMProjection of part A rev A; the projections of rev B's instance:");
    // A new connection's owner is the context's user when it is made. An owner of User Agent, with
    // creator printed afterwards, shows that the copy ran as that user and switched back.
    for (Rec projection : instanceB.outgoing("VPMProjection"))
      System.out.println("   to VPM instance " + projection.to.physicalId + ", attributes " + projection.attributes + ", made by " + projection.owner + ", user now " + context.user);

    Rec partF = VPLMEntity.newObject("Part", "F", "A", "Production");
    Rec reference = VPLMEntity.newObject("VPMReference", "F-ref", "1", null);
    reference.attributes.put("VPMControlled", "TRUE");
    Rec link = VPLMEntity.newConnection("Part Specification", partF, reference);
    String[][] env = { { "RELID", link.id }, { "RELTYPE", link.type }, { "FROMOBJECTID", partF.id }, { "TOOBJECTID", reference.id }, { "USER", context.user } };
    for (String[] variable : env)
      MqlUtil.mqlCommand(context, "set env $1 $2;", variable);
    int result = new VPLMIntegDeleteMatrixBOTrigger_mxJPO().mxMain(context, new String[0]);
    // The trigger is expected to return 0 whether or not it deletes, so only part F's existence
    // shows the outcome.
    System.out.println("4. mxMain on disconnecting part F from its VPM reference returned " + result + "; part F exists: " + (VPLMEntity.find(partF.id) != null));
  }

  private static String[] packObjectId(Rec object) throws Exception {
    HashMap<String, String> programMap = new HashMap<String, String>();
    programMap.put("objectId", object.id);
    return JPO.packArgs(programMap);
  }
}
