// Stand-in for Minecraft's DefaultVertexFormat: the vertex layouts in use.
package com.mojang.blaze3d.vertex;

import static com.mojang.blaze3d.vertex.VertexFormat.Element.*;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat(POSITION, COLOR);
    public static final VertexFormat NEW_ENTITY = new VertexFormat(POSITION, COLOR, UV, OVERLAY, LIGHT, NORMAL);
}
