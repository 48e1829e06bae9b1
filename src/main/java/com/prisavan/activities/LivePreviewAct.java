package com.prisavan.activities;

/**
 * Live preview (直播预习) of the class centre: the course's live classes to look at before they
 * start, i.e. the class live page (LiveLearningActivity) opened with only the course id.
 */
public class LivePreviewAct extends LiveLearningActivity {
}
