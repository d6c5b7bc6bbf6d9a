/*
 * Reacts to a relationship event whose details arrive as environment variables: it resolves the
 * from object, relationship type and to object id, then, when the to object is a VPM-controlled
 * PLM core reference, marks the from object's ingoing connections of that type for update during
 * sync and deletes the from object once none remain. It starts its own transaction when none is
 * active, commits that transaction before returning 0 and aborts it when a MatrixException
 * escapes. Nothing is done while a sync execution is flagged or when the from part is configured
 * for the PUE ECO environment.
 */
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMIntegSessionUtils;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegration.util.VPLMxIntegrationUtilities;
import com.matrixone.vplmintegration.util.VPMUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;

import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegDeleteMatrixBOTrigger_mxJPO {

  public int mxMain(Context context, String[] existingParameters) throws VPLMIntegException {
    String duringSyncExecution = null;
    boolean transaction = false;
    try {
      // The sync flag is read only inside an active transaction; otherwise duringSyncExecution
      // stays null and processing goes on.
      if (context.isTransactionActive()) {
        duringSyncExecution = MqlUtil.mqlCommand(context, "get env $1 ;", new String[] {"VPLMInteg-DuringSyncExecution"});
      }
      if (duringSyncExecution != null && duringSyncExecution.equalsIgnoreCase("true")) {
        return 0;
      }

      try {
        // A transaction is started only if none is active. The flag records this so that only a
        // transaction started here is committed or aborted here.
        if (!context.isTransactionActive()) {
          VPLMIntegTraceUtil.traceMethodCall(context,"VPMBOMProcBase.mxMain", "Context.start", new Object[]{Boolean.TRUE});
          context.start(true);
          VPLMIntegTraceUtil.traceMethodReturn(context,"VPMBOMProcBase.mxMain", "Context.start", new Object[0]);
          transaction = true;
        }
      } catch (MatrixException ex) {
        // A failed start is only traced: work continues with transaction left false, so nothing is
        // later committed or aborted here.
        VPLMIntegTraceUtil.trace(context, "WARNING: Unable to start new transaction");
      }
      // The relationship id, type, end object ids and user are taken from the environment
      // variables of the current event.
      String sRELID = MqlUtil.mqlCommand(context, "get env $1;", new String[] {"RELID"});
      String sRELTYPE = MqlUtil.mqlCommand(context, "get env $1;", new String[] {"RELTYPE"});
      String sFROMOBJECTID = MqlUtil.mqlCommand(context, "get env $1;", new String[] {"FROMOBJECTID"});
      String sTOOBJECTID = MqlUtil.mqlCommand(context, "get env $1;", new String[] {"TOOBJECTID"});
      MqlUtil.mqlCommand(context, "get env $1;", new String[] {"OBJECTID"});
      MqlUtil.mqlCommand(context, "get env $1;", new String[] {"ID"});
      String sUSER = MqlUtil.mqlCommand(context, "get env $1;", new String[] {"USER"});
      MqlUtil.mqlCommand(context, "get env $1;", new String[] {"CONNECTION"});
      MqlUtil.mqlCommand(context, "get env $1;", new String[] {"APPREALUSER"});
      MqlUtil.mqlCommand(context, "get env $1;", new String[] {"EVENT"});

      VPLMBusObject fromObj = null;
      String sRtype = null;
      String sRid = null;
      VPLMBusConnection conn = null;

      // Empty strings count as absent, so an empty FROMOBJECTID leaves fromObj null.
      if ((null != sFROMOBJECTID) && (!sFROMOBJECTID.isEmpty())) fromObj = new VPLMBusObject(context, sFROMOBJECTID);
      if ((null != sRELID) && (!sRELID.isEmpty())) sRid = sRELID;
      if ((null != sRELTYPE) && (!sRELTYPE.isEmpty())) sRtype = sRELTYPE;

      // Missing data is derived from the relationship: for example with RELID set and FROMOBJECTID
      // empty, fromObj becomes the backside object, the type comes from the connection and an
      // empty TOOBJECTID is replaced by the foreside object id.
      if ((null == fromObj) && (null != sRid)) {
        // Retrieve the missing information from the relationship
        conn = new VPLMBusConnection(context, sRid);
        fromObj = conn.getBacksideObject();
        if (null == sRtype) sRtype = conn.getBasicTypeName();
        if ((null == sTOOBJECTID) || sTOOBJECTID.isEmpty()) {
          sTOOBJECTID = conn.getForesideObject().getIdForADK();
        }
      }
      // VDM PUE BeyondECO
     boolean bCheckStatus = VPMUtil.isPartConfiguredWithPUEECOSyncEnv(context, fromObj);
       // A part configured for the PUE ECO environment skips every check and goes to the else
       // branch.
       if(!bCheckStatus) {
         // Defaults to "false" and is replaced by the DELETE_RESOLVED_VPLM custom data when
         // present; the work below runs only when that value is non-empty and not "true".
         String isDisconnectedVpmRoot = "false";
         /* Deletes the matrix object only if it doesn't belong to a disconnected VPM root object */
         if(context.getCustomData("DELETE_RESOLVED_VPLM") != null)
           isDisconnectedVpmRoot = context.getCustomData("DELETE_RESOLVED_VPLM");
      
         /*
          * We can't purely depend on application name as it can be VPLM in case of user disconnect objects from external application but delete should not be allowed.
          */
         if (null != sTOOBJECTID && null != fromObj && !VPLMIntegSessionUtils.isSynchronizing(context) && !VPLMIntegSessionUtils.isCallFromWebApplication()
             && VPLMIntegSessionUtils.isContextApplicationVPLM(context) && !sUSER.equals("User Agent") && null != isDisconnectedVpmRoot && !isDisconnectedVpmRoot.isEmpty()
             && !isDisconnectedVpmRoot.equalsIgnoreCase("true")) {
           // Reached only with both ends known, outside synchronization and web calls, under the
           // VPLM application and for a user other than "User Agent".
           VPLMBusObject toObj = new VPLMBusObject(context, sTOOBJECTID);
           if (toObj.exists()) {
             if (toObj.matchWithTypes(IRPCNaming.TYPE_PLMCOREREFERENCE)) {
               boolean canUserUpdateMatrixObject = VPMUtil.isVPMControlledObject(context, toObj);
               if (canUserUpdateMatrixObject) {
                 // Each remaining parent connection of the same type is marked for update; for
                 // example, if two parents still point at the from object, both are marked and the
                 // object is kept, and it is deleted only when the set is empty.
                 Set<VPLMBusConnection> ingoingConnections = fromObj.getIngoingConnections(sRtype, null);
                 for (VPLMBusConnection vplmBusConnection : ingoingConnections) {
                   VPLMxIntegrationUtilities.markForUpdateDuringSync(context, vplmBusConnection);
                 }
                 if (ingoingConnections.isEmpty())
                   fromObj.delete();
               }
             }
           }
         }
         // Only a transaction started by this method is committed.
         if (transaction) {
           VPLMIntegTraceUtil.traceMethodCall(context,"VPMBOMProcBase.mxMain", "Context.commit", new Object[0]);
           context.commit();
           VPLMIntegTraceUtil.traceMethodReturn(context,"VPMBOMProcBase.mxMain", "Context.commit", new Object[0]);
         }
         return 0;
       }else {
         VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.mxMain: from part is configured with PUEECO, no check about relationShip here");
         // This path also commits only a transaction started here before returning 0.
         if (transaction) context.commit();
        return 0;
       }
      
    } catch (MatrixException me) {
      // A transaction started here is aborted before the error is passed on.
      try {
        if (transaction) context.abort();
      } catch (MatrixException ex) {
        VPLMIntegTraceUtil.trace(context, "WARNING: Unable to abort transaction");
      }
      throw new VPLMIntegException(me);
    }
  }
}
