package com.prisavan.bean;

import java.io.Serializable;

/**
 * A course attached to a video history entry; nothing reads its members.
 */
public class Course implements Serializable {
}
