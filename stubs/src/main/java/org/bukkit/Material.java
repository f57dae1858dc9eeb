// Stand-in for the Minecraft server's API (org.bukkit): item types, with their old numeric ids.
package org.bukkit;

public enum Material {
    DIAMOND(264);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public static Material getMaterial(int id) {
        for (Material material : values()) {
            if (material.id == id) {
                return material;
            }
        }
        return null;
    }
}
