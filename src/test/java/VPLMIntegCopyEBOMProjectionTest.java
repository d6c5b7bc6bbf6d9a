/*
 * Runs copyEBOMProjection on revision A of part A and checks which VPMProjection connections
 * appear on the matching EBOM connections of revision B. instances() makes each pair by giving B's
 * connection the logical id of A's, project() puts a projection with a recorded original instance
 * on A's side, and targets() reads back where B's side now points. The cases cover duplicates, a
 * copy's owner and attributes, the choice among original, workspace and outside targets, and
 * inputs that must leave the database untouched.
 */
import static org.junit.Assert.assertEquals;

import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMEntity;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMEntity.Rec;
import com.matrixone.vplmintegration.util.VPLMIntegParamObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import matrix.db.Context;

import org.junit.Before;
import org.junit.Test;

public class VPLMIntegCopyEBOMProjectionTest {
  private final Context context = new Context("creator", "VPLMCreator", "VPLM");
  private VPLMIntegParamObject params;
  private Rec partA, partB, root, vpmInstance;

  @Before
  public void fillDatabase() {
    VPLMEntity.DB.clear();
    VPLMEntity.TYPES.put("VPMReference", "PLMCoreReference");
    VPLMEntity.TYPES.put("VPMInstance", "PLMCoreInstance");
    params = VPLMIntegParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm");
    params.navigationRelations.put("Part", "EBOM");
    params.mappingRelations.put("EBOM", "VPMProjection");
    partA = VPLMEntity.newObject("Part", "A", "A", null);
    partB = VPLMEntity.newObject("Part", "A", "B", null);
    root = VPLMEntity.newObject("VPMReference", "root", "1", null);
    vpmInstance = VPLMEntity.newConnection("VPMInstance", root, VPLMEntity.newObject("VPMReference", "leaf", "1", null));
  }

  /** An instance of part A and its counterpart in revision B. */
  private Rec[] instances() {
    Rec child = VPLMEntity.newObject("Part", "C", "A", null);
    Rec[] pair = { VPLMEntity.newConnection("EBOM", partA, child), VPLMEntity.newConnection("EBOM", partB, child) };
    pair[1].logicalId = pair[0].logicalId;
    return pair;
  }

  private Rec project(Rec instance, Rec target, String originalInstance) {
    Rec projection = VPLMEntity.newConnection("VPMProjection", instance, target);
    projection.attributes.put("Quantity", "2");
    projection.attributes.put("VPLMInteg-OriginalInstancePhysicalId", originalInstance);
    projection.interfaces.add("VPLMIntegItf-OriginalInstanceProjection");
    return projection;
  }

  /**
   * The connection runs from a reference named elsewhere into root, so it does not lie under
   * root's structure.
   */
  private Rec otherInstance() {
    return VPLMEntity.newConnection("VPMInstance", VPLMEntity.newObject("VPMReference", "elsewhere", "1", null), root);
  }

  private void copy(String id) throws Exception {
    new VPLMIntegCopyEBOMProjection_mxJPO().copyEBOMProjection(context, new String[] { id });
  }

  private static List<String> targets(Rec instance) {
    List<String> result = new ArrayList<String>();
    for (Rec projection : instance.outgoing("VPMProjection"))
      result.add(projection.to.physicalId);
    return result;
  }

  @Test
  public void copiesTheProjectionsOntoTheNextRevision() throws Exception {
    VPLMEntity.newConnection("Part Specification", partA, root);
    VPLMEntity.newConnection("Part Specification", partA, VPLMEntity.newObject("VPMReference", "other", "1", null));
    Rec[] pair = instances();
    project(pair[0], vpmInstance, "P0");
    // Rev B's side of this pair is deleted, so its projection has nowhere to go and must be
    // skipped without an error.
    Rec[] dropped = instances();
    VPLMEntity.DB.remove(dropped[1].id);
    project(dropped[0], vpmInstance, "P0");
    copy(partA.id);
    // Copying a second time must not add a second projection, since exactly one target is
    // expected.
    copy(partA.id);
    assertEquals(Arrays.asList(vpmInstance.physicalId), targets(pair[1]));
    Rec copied = pair[1].outgoing("VPMProjection").get(0);
    // The source's original-instance attribute is expected not to carry over; only Quantity
    // remains.
    assertEquals(Collections.singletonMap("Quantity", "2"), copied.attributes);
    assertEquals("User Agent", copied.owner);
    assertEquals("creator", context.user);
  }

  @Test
  public void withOneSpecificationOfEachOnlyOriginalInstancesCount() throws Exception {
    // The part gets one AssemblyPart Specification, bound to root by WSPPvsRoot, and one Part
    // Specification to root.
    Rec assemblySpecification = VPLMEntity.newObject("VPLMtyp/AssemblyPartSpecReference", "aps", "1", null);
    VPLMEntity.newConnection("AssemblyPart Specification", partA, assemblySpecification);
    Rec binding = VPLMEntity.newConnection("WSPPvsRoot", assemblySpecification, root);
    VPLMEntity.newConnection("Part Specification", partA, root);

    Rec[] toOriginal = instances();
    Rec original = otherInstance();
    // The recorded original shares the target's logical id, so the copy is expected to point at
    // the original itself.
    original.logicalId = vpmInstance.logicalId;
    project(toOriginal[0], vpmInstance, original.physicalId);

    Rec[] inWorkspace = instances();
    Rec formerTarget = otherInstance();
    // The former target lies outside root but shares vpmInstance's logical id, while its recorded
    // original does not, so vpmInstance inside the workspace is the expected target.
    formerTarget.logicalId = vpmInstance.logicalId;
    project(inWorkspace[0], formerTarget, otherInstance().physicalId);

    Rec[] originalGone = instances();
    // A recorded original that does not exist is expected to yield no copy, even though the target
    // lies under root.
    project(originalGone[0], vpmInstance, "P-deleted");

    Rec[] withoutInterface = instances();
    // Of these two projections, only the one that keeps the interface is expected to give a
    // target.
    project(withoutInterface[0], vpmInstance, vpmInstance.physicalId).interfaces.clear();
    project(withoutInterface[0], vpmInstance, original.physicalId);

    Rec[] notInWorkspace = instances();
    project(notInWorkspace[0], otherInstance(), otherInstance().physicalId);

    copy(partA.id);
    assertEquals(Arrays.asList(original.physicalId), targets(toOriginal[1]));
    assertEquals(Arrays.asList(vpmInstance.physicalId), targets(inWorkspace[1]));
    assertEquals(Collections.emptyList(), targets(originalGone[1]));
    assertEquals(Arrays.asList(original.physicalId), targets(withoutInterface[1]));
    assertEquals(Collections.emptyList(), targets(notInWorkspace[1]));

    // Without a WSPPvsRoot binding, no target is found in the workspace.
    VPLMEntity.DB.remove(binding.id);
    VPLMEntity.newConnection("Other", assemblySpecification, root);
    Rec[] withoutBinding = instances();
    project(withoutBinding[0], formerTarget, otherInstance().physicalId);
    copy(partA.id);
    assertEquals(Collections.emptyList(), targets(withoutBinding[1]));
  }

  @Test
  public void changesNothingWhenThereIsNothingToCopyTo() throws Exception {
    project(instances()[0], vpmInstance, "P0");
    int size = VPLMEntity.DB.size();
    // An empty id, the last revision, an ECC part with PUE_ECO_SYNC on, and no mapping relation
    // are each expected to add nothing, which the unchanged DB size checks.
    copy("");
    copy(partB.id);
    partA.interfaces.add("ECCSync");
    context.env.put("PUE_ECO_SYNC", "true");
    copy(partA.id);
    context.env.clear();
    params.mappingRelations.clear();
    copy(partA.id);
    assertEquals(size, VPLMEntity.DB.size());
  }
}
