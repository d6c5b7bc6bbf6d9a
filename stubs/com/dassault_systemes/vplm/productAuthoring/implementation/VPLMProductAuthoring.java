// The server's stand-in: the product-authoring modeler, which expands a reference into one node
// for each instance under it. Its filters are traced; no configuration is evaluated.
package com.dassault_systemes.vplm.productAuthoring.implementation;

import com.dassault_systemes.vplm.data.interfaces.IPLMExpandFilter;
import com.dassault_systemes.vplm.data.interfaces.IPLMxExpandNode;
import com.dassault_systemes.vplm.modeler.entity.PLMxReferenceEntity;
import com.dassault_systemes.vplm.modeler.interfaces.IPLMCoreExpand;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMEntity;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegration.util.VPMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import matrix.db.Context;

public class VPLMProductAuthoring implements IPLMCoreExpand {
  private final Context context;

  public VPLMProductAuthoring(Context context) {
    this.context = context;
  }

  @Override
  public Result expand(String plmId, IPLMExpandFilter[] filters, int depth, int mode) throws VPLMIntegException {
    for (IPLMExpandFilter filter : filters)
      VPLMIntegTraceUtil.trace(context, "expand " + plmId + " with filter" + filter.toPLMQLFormat(new HashMap()));
    VPLMEntity.Rec reference = VPLMEntity.find(VPMUtil.getPhysicalIdFromPLMID(plmId));
    if (reference == null)
      throw new VPLMIntegException("No reference " + plmId);
    return () -> new Node(null, reference);
  }

  private static class Node implements IPLMxExpandNode {
    private final VPLMEntity.Rec instance;
    private final VPLMEntity.Rec reference;

    Node(VPLMEntity.Rec instance, VPLMEntity.Rec reference) {
      this.instance = instance;
      this.reference = reference;
    }

    @Override
    public Enumeration getChildren() {
      List<Node> children = new ArrayList<Node>();
      // Every outgoing connection of the reference becomes a child, whatever its type. The filters
      // passed to expand are only traced here and narrow nothing, whereas the server applies them.
      for (VPLMEntity.Rec child : reference.outgoing(null))
        children.add(new Node(child, child.to));
      return Collections.enumeration(children);
    }

    @Override
    public String getInstPLMID() {
      return instance == null ? null : new PLMxReferenceEntity(instance.physicalId).getPLMIdentifier();
    }

    @Override
    public Object getRefAttributeValue(String attribute) {
      return reference.attributes.get(attribute);
    }
  }
}
