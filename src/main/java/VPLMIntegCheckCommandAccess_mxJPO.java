import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegrationitf.factory.ECCSyncAbstractionFactory;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

/**
 * Management of the Matrix Menu and command available for VPM Users
 *
 **/
public class VPLMIntegCheckCommandAccess_mxJPO {

  /**
   * Check if the current user is a VDM user or not.
   *
   * @param context   the ENOVIA <code>Context</code> object.
   * @param args      arguments array, holding at least an objectId string allowing to instanciate a VPLMBusObject representing the related object.
   * @return    {@code true} if user is a VDM user, {@code false} otherwise.
   * @throws VPLMIntegException if the operation fails.
   */
  public static boolean isVPMUser(Context context, String args[]) throws VPLMIntegException {
    // Elapsed time from this point is traced in milliseconds on return; it is not traced when a
    // VPLMIntegException is thrown.
    VPLMIntegTraceUtil.trace(context,">> VPLMIntegCheckCommandAccess_mxJPO.isVPMUser");
    Date dt = new Date();
    Date dt_end = null;
    HashMap programMap;
    boolean bRoleFound = false;

    // The programMap hashtable contains all arguments
    try {
      // The packed arguments must contain an "objectId" entry, which is read below to build the
      // VPLMBusObject.
      programMap = (HashMap) JPO.unpackArgs(args);
    } catch (Exception e) {
      throw new VPLMIntegException(e);
    }

    try {
      String userRole = context.getRole();

      // get all users of both commands: VPLMIntegSynchWithVPLM and vplm::SynchronizeWithMatrix.
      String separator = "|";
      StringBuilder sbUser = new StringBuilder();
      // Both commands are dumped with "|" so their user lists can be joined into one string and
      // split in a single pass.
      sbUser.append(MqlUtil.mqlCommand(context, "print command $1 select user dump $2;", new String[] { "VPLMIntegSynchWithVPLM", separator }));
      sbUser.append(separator);
      sbUser.append(MqlUtil.mqlCommand(context, "print command $1 select user dump $2;", new String[] { "vplm::SynchronizeWithMatrix", separator }));
      String allcmdUser = sbUser.toString();
      // String.split takes a regular expression, so the "|" must be escaped. For example,
      // "RoleA|RoleB" + "|" + "RoleC" gives {RoleA, RoleB, RoleC}.
      String[] tabUserRole = allcmdUser.split("\\" + separator);
      Set<String> usersWithThisProgram = new HashSet<String>(Arrays.asList(tabUserRole));

      // check if the role of the current user is in the list of roles of this command
      final String prefixCtx = "ctx::";
      String roleFull;
      // The role may already carry the "ctx::" prefix. Normalising it here means the substring
      // below always strips exactly that prefix.
      if (userRole.indexOf(prefixCtx) == 0) {
        roleFull = userRole;
      } else {
        roleFull = prefixCtx + userRole;
      }

      VPLMIntegTraceUtil.trace(context,"user selected role : " + roleFull);
      // Only the role name between the prefix and the first "." is compared, so
      // "ctx::RoleA.Org.Proj" is looked up as "RoleA".
      bRoleFound = usersWithThisProgram.contains(roleFull.substring(prefixCtx.length(), roleFull.contains(".") ? roleFull.indexOf(".") : roleFull.length()));

      // Check if user is a VDM one -> check if the bobject is a part and pointed by a CAD part -> User is considered not VPM user
      VPLMBusObject vplmBobj = new VPLMBusObject(context,(String)programMap.get("objectId"));
      // The checks from here on only run while access is still granted. They can revoke access but
      // never grant it back.
      if (bRoleFound && vplmBobj.matchWith("from[" + DomainConstants.RELATIONSHIP_PART_SPECIFICATION + "].to.type.kindof[" + DomainConstants.TYPE_CAD_MODEL + "]")) {
        bRoleFound = false;
      }

      // VPM PUE beyond ECO check : check Part with PUE relation is connected, if yes VDM can't use this commmand
      if (bRoleFound && VPLMIntegrationEnvVariable.isEnvirPUEECOSync(context)) {
        // A Part that is configured for ECC synchronisation is left to the VDM side.
        if (vplmBobj.getBasicTypeName().equals(DomainConstants.TYPE_PART) &&
            ECCSyncAbstractionFactory.getECCSyncAbstraction().isConfigured(context,vplmBobj)) {
          bRoleFound = false;
        }
      }

      // VPM BGTP check : no access if the policy of the part is classified as Development
      if (bRoleFound && VPLMIntegrationEnvVariable.isBGTPStreamlineActivate(context)) {
        if (vplmBobj.matchWithTypes(DomainConstants.TYPE_PART)) {
          String strPolicy = vplmBobj.getSelectableValue("policy");
          String strPolicyClassification;
          try {
            // A failure to read the policy property is rethrown rather than treated as "no
            // access".
            strPolicyClassification = PropertyUtil.getAdminProperty(context,"Policy", strPolicy, "PolicyClassification");
            if (strPolicyClassification.equalsIgnoreCase("Development"))
              bRoleFound = false;
          } catch (Exception e) {
            throw new VPLMIntegException(e);
          }

        }
      }

    } catch (MatrixException e) {
      // A database error during the role and object checks hides the command instead of failing
      // the caller.
      bRoleFound = false;
    }

    dt_end = new Date();
    VPLMIntegTraceUtil.trace(context,"<< VPLMIntegCheckCommandAccess_mxJPO.isVPMUser: " + (dt_end.getTime() - dt.getTime()) + " ms.");
    return bRoleFound;
  }

  /**
   * Check if command AllowCreatCADStructure is allowed, it means return true if we have to see the command, and false if we have to hide the command
   *
   * @param context the ENOVIA <code>Context</code> object
   * @param args holds the context objects under test, in HashMap format
   * @return  {@code true} if command should be seen by users, {@code false} otherwise.
   * @throws VPLMIntegException if the operation fails.
   */
  public static boolean allowCreatCADStructure(Context context, String args[]) throws VPLMIntegException
  {
    HashMap programMap = null;

    // The programMap hashtable contains all arguments
    try
    {
      programMap = (HashMap) JPO.unpackArgs(args);
    }
    catch (Exception e)
    {
      throw new VPLMIntegException(e);
    }

    // The command is visible by default and is hidden only when the part or any part below it is
    // linked to a PLM core reference.
    boolean bAccess = true;
    // We get from the programMap the start object of command
    VPLMBusObject vplmBobj = new VPLMBusObject(context,(String)programMap.get("objectId"));

    // The direct link on the part itself is checked first, so the EBOM structure is only walked
    // when this check fails.
    if (vplmBobj.matchWith("from[" + DomainConstants.RELATIONSHIP_PART_SPECIFICATION + "].to.type.kindof[" + IRPCNaming.TYPE_PLMCOREREFERENCE + "]")) {
      //Check if part is already connected to VPM Object -> command is denied
      bAccess = false;
    } else if(isChildConnectedToVPMObject(context,vplmBobj))
      // Remove Action menu "AllowCreatCADStructure" if any Part structure is connected to VPD.
      bAccess = false;

    return bAccess;
  }

  /**
   * This method checks if child object in the structure is connected to VPD or not.
   *
   * @param context the ENOVIA <code>Context</code> object
   * @param vplmBobj VPL bus object
   * @return  {@code true} part is connected to any object of the structure to VPD, {@code false} otherwise.
   * @throws VPLMIntegException if the operation fails.
   */
  public static boolean isChildConnectedToVPMObject(Context context, VPLMBusObject vplmBobj) throws VPLMIntegException
  {
    // An object with no EBOM children returns false.
    boolean bSucessful = false;
    //It works recursive selection on business object to find the connected part to VPD
    Set<VPLMBusObject> setChilds = vplmBobj.getOutgoingRelatedObjects(DomainConstants.RELATIONSHIP_EBOM, null,null,null).keySet();

    // Children are searched depth-first, and the search stops at the first match anywhere in the
    // subtree.
    for(VPLMBusObject vplBusObj : setChilds) {

      if(vplBusObj.matchWith("from[" + DomainConstants.RELATIONSHIP_PART_SPECIFICATION + "].to.type.kindof[" + IRPCNaming.TYPE_PLMCOREREFERENCE + "]")) {
        bSucessful = true;
        break;
      }
      // A false result from one child is overwritten by the next child's result. The loop exits as
      // soon as a result is true, so false is returned only when nothing in the subtree matched.
      bSucessful = isChildConnectedToVPMObject(context,vplBusObj);

      if(bSucessful)
        break;
    }
    return bSucessful;
  }
}
