import com.dassault_systemes.vplm.data.interfaces.IPLMExpandFilter;
import com.dassault_systemes.vplm.data.interfaces.IPLMxExpandNode;
import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplm.modeler.entity.PLMxReferenceEntity;
import com.dassault_systemes.vplm.modeler.entity.PLMxSemanticRelation;
import com.dassault_systemes.vplm.modeler.interfaces.IPLMCoreExpand;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler;
import com.matrixone.vplmintegration.util.MatrixUtil;
import com.matrixone.vplmintegration.util.VPLMIntegParamObject;
import com.matrixone.vplmintegration.util.VPLMIntegSessionUtils;
import com.matrixone.vplmintegration.util.VPMUtil;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Generic JPO allowing to synchronize some relevant EBOM attributes from VPLM to 3DEXPERIENCE.
 *
 **/

public class VPLMIntegCopyEBOMProjection_mxJPO {
  
  /**
   * Internal User class to build filter over PLM evolutive EBOM algorithm
   * 
   *
   */
  private class VPLMIntegAssemblyPartSpecExpandFilter implements IPLMExpandFilter {
    /**
     * This value is inserted between x'...' in the PLMQL filter, so it must already be in the
     * compiled form stored on the APS reference.
     */
    private String compiledBinary;
    private String assemblyPartSpecRefPLMId;
    
    VPLMIntegAssemblyPartSpecExpandFilter(String assemblyPartSpecRefPLMId, String compiledBinary) {
      this.compiledBinary = compiledBinary;
      this.assemblyPartSpecRefPLMId = assemblyPartSpecRefPLMId;
    }
    
    /**
     * Produces " CONFIG_FILTER <APS reference id> COMPILED_FORM(x'<compiled form>')". The context
     * map is not used.
     */
    @Override
    public String toPLMQLFormat(Map context) {
      StringBuffer sb = new StringBuffer();

      sb.append(" CONFIG_FILTER ");
      sb.append(this.assemblyPartSpecRefPLMId);
      sb.append(" COMPILED_FORM(x'");
      sb.append(this.compiledBinary);
      sb.append("')");
      
      return sb.toString();
    }
  }
  
  /**
   * The method allows to apply filter over root, and get resulting connection over part.
   * 
   * @param context ENOVIA <code>Context</code> object
   * @param vplmBobj the Part object
   * @param aPSReference the Assembly part specification object
   * @param sessionVPM VPLM sessoion
   * @return the first level of EBOM applied
   * 
   * @throws VPLMIntegException All exceptions related to the call of this method
   */
  private IPLMxExpandNode applyFilterOnReference (Context context, VPLMBusObject vplmBobj, VPLMBusObject aPSReference, PLMCoreModelerSession sessionVPM ) throws VPLMIntegException {
    // Any failure while reading the compiled form or expanding is wrapped into a
    // VPLMIntegException.
    try {
      
      // Get the compile Binary of the assembly part reference, retrieved on #aPSReference object
      String compiledBinary = aPSReference.getSelectableValue("attribute[VPLMatt/AssemblyPartSpecReference/V_FilterCompiledForm]");
      
      // Get WSP root and apply filter from APS Ref
      IPLMCoreExpand vpmSDKExpand = (IPLMCoreExpand) sessionVPM.getModeler("com.dassault_systemes.vplm.productAuthoring.implementation.VPLMProductAuthoring");
      // The APS reference filter is the only filter applied, so the expansion returns the
      // configured EBOM of that reference.
      IPLMExpandFilter filters[] = new IPLMExpandFilter[] {
          new VPLMIntegAssemblyPartSpecExpandFilter(aPSReference.getIdForVPM(sessionVPM),compiledBinary)
      };
      
      // It will retrieve first level of EBOM, in which result filter mean that user can produce which part it needs (Evolutive EBOM)
      return vpmSDKExpand.expand(vplmBobj.getIdForVPM(sessionVPM),filters,-1,2).getRoot();
      
    } catch (Exception exp) {
      throw new VPLMIntegException(exp);
    }
  }
  
  /**
   * Retrieve the VPMReference object for which the aps reference has been triggered.
   * 
   * @param vpmRefObj the VPM refenrece object uses to find which one has good binding and connection with parts.
   * @param vpmModeler the VPM facies modeler instance
   * @param sessionVPM {@link PLMCoreModelerSession} off the current operation.
   * @return the VPMReference object picked up.
   * @throws VPLMIntegException
   */
  private PLMxReferenceEntity getConfiguredReferenceFromAPS(PLMxReferenceEntity vpmRefObj, PLMxIntegUtilityModeler vpmModeler, PLMCoreModelerSession sessionVPM) throws VPLMIntegException {
    // Returns null when the first connection has no relation with the role "WSPPvsRoot".
    PLMxReferenceEntity wspReferenceSelected = null;
    
    /* Search the relations of the first connection to find out the WSPPvsRoot one, connected downside with WSP. */
    PLMxSemanticRelation[] bindingDwnRelation = vpmModeler.getConnections(vpmRefObj)[0].getRelations();
    
    // Only the connection at index 0 of the reference is searched.
    if(bindingDwnRelation.length != 0) {
      for(PLMxSemanticRelation bindRel: bindingDwnRelation) {
        if(bindRel.getRole().equalsIgnoreCase("WSPPvsRoot")) {
          String oidBindingWSP = bindRel.getPath()[0].getPLMIdentifier();
          // The reference is loaded from the first element of the relation path. The break keeps
          // the first matching relation only.
          wspReferenceSelected = VPMUtil.loadVPLMEntities(sessionVPM, Arrays.asList(oidBindingWSP)).get(oidBindingWSP);
          break;
        }
      }
    }
    return wspReferenceSelected;
  }
  
  /**
   * This function copies the projections of the part instances onto the corresponding instances of the next revision of the part.
   * 
   * @param context {@link Context} of the current operation.
   * @param args it carries only the id of the current object under process.
   * @throws VPLMIntegException
   */
  public void copyEBOMProjection(Context context, String[] args) throws VPLMIntegException {
    // Only MatrixException is wrapped here; other exceptions reach the caller unchanged.
    try {
      // Objet Id carried by <code>args[0]</code>
      String sId = args[0];
      
      // args must hold at least one element. A null or empty id makes the call do nothing.
      if (null != sId && !sId.isEmpty()) {
        VPLMBusObject vplmBobj = new VPLMBusObject(context,sId);
  
        // Retrieve the next revision of the part.
        VPLMBusObject nextPart = vplmBobj.getRevisionNextObject();
        // Projections are only copied when the part has a next revision.
        if (null != nextPart) {
          // Load VPLM param objects and check if part is ready to be treated by the current operation.
          VPLMIntegParamObject synchroParam = VPLMIntegParamObject.getInstance( context, "VPLMInteg-SynchParameters", "vplm");
          
          // Check if the part is not configured with PUEECO env, it means no operation is required in this case.
          boolean bCheckStatus = VPMUtil.isPartConfiguredWithPUEECOSyncEnv(context,vplmBobj);
  
          // Parts configured in the PUE ECO environment, or parts whose trigger does not need to
          // run, are left untouched.
          if (!bCheckStatus && MatrixUtil.isPartTriggerNeedToBeExecuted(context, vplmBobj, synchroParam)) {
            
            // First select correct navigation relation
            String sNavigRelation = synchroParam.getNavigationRelation(context, vplmBobj.getBasicTypeName());
            // Then selecting the mapping relation between VPLM / ENOVIA
            String sMappingRelation = synchroParam.getMappingRelationForRel(context, sNavigRelation, true);
            
            // Without a mapping relation for the navigation relation, there is nothing to copy.
            if(null != sMappingRelation) {
              // Retrieve all instances of the part.
              Set<VPLMBusConnection> connectedInstances = vplmBobj.getOutgoingConnections(sNavigRelation, null);
              
              // Retrieve all instances of the next revision of the part.
              Set<VPLMBusConnection> connectedInstancesNextPart = nextPart.getOutgoingConnections(sNavigRelation, null);
              
              // Instances of both revisions are paired by logical id. If two instances share a
              // logical id, the last one read wins.
              Map<String, String> instancesRelationMapping = new HashMap<>();
              
              // Map the logical id of each instance of the next revision to its id.
              for (VPLMBusConnection connBus : connectedInstancesNextPart) {
                instancesRelationMapping.put(connBus.getSelectableValue("logicalid"), connBus.getSelectableValue("id"));
              }
              
              // Going through each instance of the part
              for (VPLMBusConnection parentConPort : connectedInstances) {
                
                // An instance without a counterpart in the next revision has nothing to copy onto.
                String sRelMappingId = instancesRelationMapping.get(parentConPort.getSelectableValue("logicalid"));
                if (null == sRelMappingId) continue;
                // Retrieve the projections connected to the current instance
                Set<VPLMBusConnection> connectedChildren = parentConPort.getOutgoingConnections(sMappingRelation, null);
                // Retrieve the corresponding instance of the next revision
                VPLMBusConnection vplmRelMapping = new VPLMBusConnection(context,sRelMappingId);
                
                // Each projection is resolved to a target connection (cnxVPMRef) before it can be
                // copied onto the instance of the next revision.
                for (VPLMBusConnection childConPort : connectedChildren) {
                  
                  VPLMBusConnection cnxVPMRef = null;
                  // Flag used to known if the current projection has to be copied or not.
                  boolean canCopy = true;
                  
                  // Part with a single assembly part specification and a single part specification:
                  // only projections coming from an original instance are copied.
                  if (vplmBobj.getOutgoingConnections("AssemblyPart Specification", null).size() == 1
                      && vplmBobj.getOutgoingConnections(DomainConstants.RELATIONSHIP_PART_SPECIFICATION, null).size() == 1) {
                    // In this single-specification case, only projections carrying the
                    // original-instance interface are considered.
                    if (childConPort.matchWithInterfaces("VPLMIntegItf-OriginalInstanceProjection")) {
                      // A modeler session is opened for each such projection. If it fails, the
                      // original cause is replaced by a fixed message.
                      PLMCoreModelerSession sessionVPM = null;
                      PLMxIntegUtilityModeler vpmModeler = null;
                      try {
                        sessionVPM = PLMCoreModelerSession.getPLMCoreModelerSessionFromContext(context);
                        sessionVPM.openSession();
                        vpmModeler = (PLMxIntegUtilityModeler) sessionVPM.getModeler("com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler");
                      } catch (Exception ex) {
                        throw new VPLMIntegException("Unable to initialize PLMCore modeler session");
                      }
                      
                      // Holds the physical id of the instance this projection was originally made
                      // from.
                      String originalPartRefPhysId = childConPort
                          .getAttributeValue("VPLMInteg-OriginalInstancePhysicalId");
                      // Check that the original instance still exists
                      Set<VPLMBusConnection> ebomRefSet = VPLMBusConnection.findConnections(context, null, "physicalid==const'" + originalPartRefPhysId +"'", null);
                      
                      // The connection object is built only after the query confirms that the
                      // original instance still exists.
                      if(null != ebomRefSet && !ebomRefSet.isEmpty()) {
                        VPLMBusConnection linkedEBOMPortObject = new VPLMBusConnection(context,originalPartRefPhysId); 
                        
                        // Verify if the original instance is really the destination that user wished or not
                        if (vpmModeler.isPLMInstanceType(context, linkedEBOMPortObject.getIdForVPM(sessionVPM)) && linkedEBOMPortObject.getSelectableValue("logicalid").equalsIgnoreCase(childConPort.getForesideConnection().getSelectableValue("logicalid"))) {
                          // The original instance is reused only if it is a PLM instance and has
                          // the same logical id as the projection's foreside connection.
                          cnxVPMRef = linkedEBOMPortObject;
                        } else {
                          // Otherwise apply a filter on the root node
                          
                          // Retrieve the assembly part specification reference of the part
                          VPLMBusObject vplmBobjRef = vplmBobj.getOutgoingRelatedObjects("AssemblyPart Specification", null, "VPLMtyp/AssemblyPartSpecReference", null).keySet().iterator().next();
                          
                          // Select correct WSP binding of the part reference
                          PLMxReferenceEntity wspSelObject = getConfiguredReferenceFromAPS(vplmBobjRef.getHandlerForVPM(sessionVPM), vpmModeler, sessionVPM);
                          
                          // Without a WSP binding there is nothing to expand, and no target is found.
                          if (null != wspSelObject) {
                            // Apply filter loops over result to find out the right connection
                            IPLMxExpandNode assemblyPartSpecConfiguredNode = this.applyFilterOnReference(context, new VPLMBusObject(context,wspSelObject), vplmBobjRef, sessionVPM);
                          
                            // The loop stops at the first child instance whose logical id matches
                            // the projection's foreside connection, or when the children run out.
                            for (Enumeration childNodes = assemblyPartSpecConfiguredNode.getChildren();childNodes != null && childNodes.hasMoreElements() && cnxVPMRef == null;) {
                              IPLMxExpandNode itrNode = (IPLMxExpandNode) childNodes.nextElement();
                              itrNode.getRefAttributeValue("Ext(SynchroEBOMExtension/SynchroEBOMExt).V_InEBOMUser");
                              String plmId = itrNode.getInstPLMID();
                              // The expand node yields a PLM id, which must be turned into a
                              // physical id before the connection can be opened.
                              VPLMBusConnection selectedConn = new VPLMBusConnection(context,VPMUtil.getPhysicalIdFromPLMID(plmId));
                              if (selectedConn.getSelectableValue("logicalid").equalsIgnoreCase(childConPort.getForesideConnection().getSelectableValue("logicalid")))
                                cnxVPMRef = selectedConn;
                            }
                          }
                        }
                      } else {
                        // The original instance no longer exists, nothing needs to be created.
                        canCopy = false;
                      }
                    } else {
                      // A projection without the original-instance interface is not copied.
                      canCopy = false;
                    }
                  } else {
                    // With several specifications, the projection's own foreside connection is the
                    // target.
                    cnxVPMRef = childConPort.getForesideConnection();
                  }
                  
                  // A projection whose target was not found is not copied.
                  if (canCopy && null != cnxVPMRef) {
                    // Check if connection already exists or not which means it means that relation already exists and no action is required
                    String whereClauseCnxMapping = "frommid[" + sMappingRelation + "].torel.physicalid == const'"+cnxVPMRef.getIdPhysical()+"'";
                    boolean existingPortExpected = vplmRelMapping.matchWith(whereClauseCnxMapping);
                    // Connect the instance of the next revision and copy attributes.
                    if(!existingPortExpected) {
                      try {
                        VPLMBusConnection vplmRelMapCopied;
                        // The connection and attribute copy run as super user. The context is
                        // popped in finally, even when either step fails.
                        VPLMIntegSessionUtils.pushContextSuperUser(context);
                        vplmRelMapCopied = vplmRelMapping.addOutgoingRelatedEntity(sMappingRelation, cnxVPMRef, null, null);
                        
                        // The entire list of attribute is copied here from the source projection.
                        DomainRelationship sourceMapping = new DomainRelationship(childConPort.getIdForADK());
                        // All attributes of the source projection are copied except the
                        // original-instance id. That id is removed so it is not copied onto the
                        // new projection.
                        Map <String, String> attributeMap = sourceMapping.getAttributeMap(context, true);
                        
                        if( null != attributeMap)
                          attributeMap.remove("VPLMInteg-OriginalInstancePhysicalId");
                        
                        DomainRelationship.setAttributeValues(context, vplmRelMapCopied.getIdForADK(), attributeMap);
                      } finally {
                        VPLMIntegSessionUtils.popContext(context);
                      } 
                    }
                  }
                }
              }
            }
          }
        }
      }
    } catch (MatrixException exp) {
      throw new VPLMIntegException(exp);
    }
  }

}
