/*
 * Builds the tree along which balances of several organizations are summed level by level. It
 * loads the selected organizations, then links each one under its nearest selected ancestor in the
 * organization view, so unselected organizations in between are skipped.
 */
package kd.fi.gl.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.vo.OrgVO;

/**
 * 多组织余额的逐级汇总结构
 */
public class AccBalanceSumUpHelper {

    private AccBalanceSumUpHelper() {
    }

    /**
     * 按组织视图建立所选组织的汇总树：每个组织挂在它在视图中最近的、也被选中的上级之下，
     * 没有这样的上级的组织挂在根节点（键与值为 null）之下。
     */
    public static BiTreeNode<Long, OrgVO> computeSumUpStepViewOrgStructByAccountView(Set<Long> orgIds, Long orgViewId) {
        Map<Long, Long> parents = AccSysUtil.getParentOrgMap(orgViewId);
        Map<Long, BiTreeNode<Long, OrgVO>> nodes = new HashMap<>(orgIds.size());
        // Only ids that have a bos_org record get a node, so an id in orgIds with no record is
        // left out of the tree.
        for (DynamicObject org : QueryServiceHelper.query("bos_org", "id, number, name",
                new QFilter[] { new QFilter("id", "in", orgIds) }, "number")) {
            long id = org.getLong("id");
            nodes.put(id, new BiTreeNode<>(id, new OrgVO(id, org.getString("number"), org.getString("name"))));
        }
        BiTreeNode<Long, OrgVO> root = new BiTreeNode<>(null, null);
        for (Map.Entry<Long, BiTreeNode<Long, OrgVO>> node : nodes.entrySet()) {
            BiTreeNode<Long, OrgVO> parentNode = root;
            Long parent = parents.get(node.getKey());
            // 往上找，直到遇到被选中的组织或到顶（防止视图数据成环）
            for (int depth = 0; parent != null && parent != 0L && depth < parents.size(); depth++) {
                // Example: A and C are selected and the view runs C to B to A. C's parent B is not
                // selected, so the walk moves on to A and C hangs under A. A parent of null or 0
                // leaves the node under the root.
                if (nodes.containsKey(parent)) {
                    parentNode = nodes.get(parent);
                    break;
                }
                parent = parents.get(parent);
            }
            parentNode.addChild(node.getValue());
        }
        return root;
    }
}
