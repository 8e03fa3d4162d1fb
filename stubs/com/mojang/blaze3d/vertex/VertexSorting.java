// Stand-in for Minecraft's VertexSorting: which sorting is in force, nothing more.
package com.mojang.blaze3d.vertex;

public enum VertexSorting { DISTANCE_TO_ORIGIN, ORTHOGRAPHIC_Z }
