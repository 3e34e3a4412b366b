package com.sonyericsson.advancedwidget.framework;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One node of the widget config tree: a name, string attributes and ordered children. A tree is
 * kept on disk as a plain XML document, one element per node.
 */
public class ConfigNode {
    private static final String TAG = "ConfigNode";

    private final String mName;
    /**
     * LinkedHashMap keeps attributes in the order they were first set, so write() emits them in
     * that order. Setting an existing name replaces the value but keeps its place.
     */
    private final Map<String, String> mAttributes = new LinkedHashMap<String, String>();
    private final ArrayList<ConfigNode> mChildren = new ArrayList<ConfigNode>();

    /**
     * @param name the element name of the node
     * @param parent the node to add this node to as its last child, or null for a root
     */
    public ConfigNode(String name, ConfigNode parent) {
        mName = name;
        // The constructor already appends this node to the parent. Calling addChild for it again
        // would list it twice.
        if (parent != null) {
            parent.addChild(this);
        }
    }

    public void setAttribute(String name, String value) {
        mAttributes.put(name, value);
    }

    /**
     * @return the value of the attribute, or null if the node has none by that name
     */
    public String getAttribute(String name) {
        return mAttributes.get(name);
    }

    public void addChild(ConfigNode child) {
        mChildren.add(child);
    }

    public void removeChild(ConfigNode child) {
        // ConfigNode does not override equals, so this removes the first child that is this same
        // object. An unknown child is ignored.
        mChildren.remove(child);
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public ConfigNode getChild(int index) {
        return mChildren.get(index);
    }

    /**
     * Reads a tree written by {@link #writeDocumentTo(File)}.
     *
     * @param file the document to read
     * @return the root node, or null if the file is missing, empty or not a readable document
     */
    public static ConfigNode readDocument(File file) {
        ConfigNode root = null;
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            ArrayDeque<ConfigNode> open = new ArrayDeque<ConfigNode>();
            // The loop starts from the current event, so the START_DOCUMENT event before the root
            // element is skipped by the checks below.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                    event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    // peek() gives the innermost open element, or null before the root, so the new
                    // node attaches itself to its enclosing element.
                    ConfigNode node = new ConfigNode(parser.getName(), open.peek());
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        node.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    // The first start tag is the root. A well-formed document has no second
                    // top-level element.
                    if (root == null) {
                        root = node;
                    }
                    open.push(node);
                } else if (event == XmlPullParser.END_TAG) {
                    // Each end tag closes the node pushed for its start tag, so the stack mirrors
                    // the element nesting.
                    open.pop();
                }
            }
        } catch (IOException | XmlPullParserException e) {
            // FileNotFoundException is an IOException, so a missing file also ends here.
            Log.w(TAG, "Failed to read " + file, e);
            // A document that breaks off midway gives null rather than the partial tree built so
            // far.
            root = null;
        }
        return root;
    }

    /**
     * Writes this node and all its descendants to the file, replacing its content.
     */
    public void writeDocumentTo(File file) {
        // FileOutputStream truncates the existing file before anything is written.
        try (OutputStream out = new FileOutputStream(file)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            write(serializer);
            serializer.endDocument();
        } catch (IOException e) {
            // Failures are only logged, so callers cannot tell that the write failed.
            Log.w(TAG, "Failed to write " + file, e);
        }
    }

    /**
     * Recursion depth equals the depth of the tree.
     */
    private void write(XmlSerializer serializer) throws IOException {
        serializer.startTag(null, mName);
        for (Map.Entry<String, String> attribute : mAttributes.entrySet()) {
            serializer.attribute(null, attribute.getKey(), attribute.getValue());
        }
        for (ConfigNode child : mChildren) {
            child.write(serializer);
        }
        serializer.endTag(null, mName);
    }
}
