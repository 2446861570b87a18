package com.pelrerex.hrbrid.topic.bean.rsp;

import com.pelrerex.hrbrid.common.bean.Music;

/**
 * Payload of post/audioPlay/changed: the play state of the current track, with Music's keys.
 */
public class MusicStatusRspData extends Music {

}
