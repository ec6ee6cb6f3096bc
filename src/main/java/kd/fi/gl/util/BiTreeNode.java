/*
 * A generic node with a key, a value and links both ways, so a tree can be walked down from the
 * root or up from any node.
 */
package kd.fi.gl.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 双向树节点：键、值、上级节点与下级节点
 */
public class BiTreeNode<K, V> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final K key;
    private final V value;
    private BiTreeNode<K, V> parent;
    private final List<BiTreeNode<K, V>> children = new ArrayList<>();

    public BiTreeNode(K key, V value) {
        this.key = key;
        this.value = value;
    }

    /**
     * 挂上一个下级节点，并把它的上级设为本节点
     */
    public void addChild(BiTreeNode<K, V> child) {
        // Setting the back link here keeps parent and children consistent for trees built through
        // this method.
        child.parent = this;
        children.add(child);
    }
}
