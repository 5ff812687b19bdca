// Stand-in for Minecraft's VertexFormat: the elements each vertex holds, and how vertices form primitives.
package com.mojang.blaze3d.vertex;

import java.util.EnumSet;
import java.util.Set;

public class VertexFormat {
    final Set<Element> elements;

    VertexFormat(Element first, Element... rest) {
        this.elements = EnumSet.of(first, rest);
    }

    public enum Mode {
        QUADS
    }

    enum Element {
        POSITION, COLOR, UV, OVERLAY, LIGHT, NORMAL
    }
}
