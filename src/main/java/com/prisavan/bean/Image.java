package com.prisavan.bean;

/**
 * A picture on the device, listed by the photo picker.
 */
public class Image {
    private String name;
    public String path;
    private long time;

    public Image(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    /**
     * Two images are the same picture when their paths are equal.
     */
    @Override
    public boolean equals(Object o) {
        // Only path counts; name and time are ignored. An image whose path is null equals no
        // image, itself included.
        return o instanceof Image && path != null && path.equals(((Image) o).path);
    }

    @Override
    public int hashCode() {
        // Hashes on path alone to agree with equals, so a set holds one entry per path.
        return path == null ? 0 : path.hashCode();
    }
}
