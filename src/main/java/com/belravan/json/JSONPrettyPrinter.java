package com.belravan.json;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Writes a JSON document to a stream as it is built, one member or array
 * element a line, indented by nesting depth.
 */
public class JSONPrettyPrinter {

    private static final int DOCUMENT = 0;
    private static final int OBJECT   = 1;
    private static final int ARRAY    = 2;
    private static final int MEMBER   = 3;

    private PrintStream out;
    private String indent;

    /** Open frames, each an int[] { kind, number of values written in it } */
    private Vector frames = new Vector();

    public JSONPrettyPrinter(PrintStream out, String indent) {
        this.out = out;
        this.indent = indent;
    }

    public void startDocument() throws JSONException {
        if (!frames.isEmpty()) {
            throw new JSONException("Document already started");
        }
        frames.addElement(new int[] { DOCUMENT, 0 });
    }

    public void endDocument() throws JSONException {
        int[] top = end(DOCUMENT);
        if (top[1] != 1) {
            throw new JSONException("Document holds no value");
        }
        out.flush();
    }

    public void startObject() throws JSONException {
        startValue();
        out.print('{');
        frames.addElement(new int[] { OBJECT, 0 });
    }

    public void endObject() throws JSONException {
        endContainer(OBJECT, '}');
    }

    public void startArray() throws JSONException {
        startValue();
        out.print('[');
        frames.addElement(new int[] { ARRAY, 0 });
    }

    public void endArray() throws JSONException {
        endContainer(ARRAY, ']');
    }

    public void startMember(String name) throws JSONException {
        int[] top = top();
        if (top[0] != OBJECT) {
            throw new JSONException("Member outside of an object: " + name);
        }
        newLine(top);
        printString(name);
        out.print(": ");
        frames.addElement(new int[] { MEMBER, 0 });
    }

    public void endMember() throws JSONException {
        int[] top = end(MEMBER);
        if (top[1] != 1) {
            throw new JSONException("Member holds no value");
        }
    }

    /**
     * Write a value: null, a Boolean, a Number, or any other object as a string.
     */
    public void value(Object value) throws JSONException {
        startValue();
        if (value == null) {
            out.print("null");
        }
        else if (value instanceof Boolean || value instanceof Number) {
            out.print(value.toString());
        }
        else {
            printString(value.toString());
        }
    }

    private int[] top() throws JSONException {
        if (frames.isEmpty()) {
            throw new JSONException("Document not started");
        }
        return (int[]) frames.lastElement();
    }

    private int[] end(int kind) throws JSONException {
        int[] top = top();
        if (top[0] != kind) {
            throw new JSONException("Unbalanced end");
        }
        frames.removeElementAt(frames.size() - 1);
        return top;
    }

    private void startValue() throws JSONException {
        int[] top = top();
        if (top[0] == ARRAY) {
            newLine(top);
        }
        else if (top[0] == OBJECT || top[1] > 0) {
            throw new JSONException("No place for a value");
        }
        else {
            top[1]++;
        }
    }

    private void newLine(int[] top) {
        if (top[1]++ > 0) {
            out.print(',');
        }
        out.println();
        printIndent();
    }

    private void endContainer(int kind, char close) throws JSONException {
        int[] top = end(kind);
        if (top[1] > 0) {
            out.println();
            printIndent();
        }
        out.print(close);
    }

    private void printIndent() {
        int depth = 0;
        for (int i = frames.size(); --i >= 0; ) {
            int kind = ((int[]) frames.elementAt(i))[0];
            if (kind == OBJECT || kind == ARRAY) {
                depth++;
            }
        }
        for (int i = 0; i < depth; i++) {
            out.print(indent);
        }
    }

    private void printString(String s) {
        StringBuffer sb = new StringBuffer();
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        String hex = Integer.toHexString(c);
                        sb.append("\\u").append("0000".substring(hex.length())).append(hex);
                    }
                    else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
        out.print(sb.toString());
    }
}
