/*
 * Named string constants for meeting events: video open and close, audio, video, peer and chairman
 * sync, join and leave.
 */
package entity

const val EVENT_VIDEO_OPEN = "VideoOpen"

const val EVENT_VIDEO_CLOSE = "VideoClose"

const val EVENT_AUDIO_SYNC = "AudioSync"

const val EVENT_VIDEO_SYNC = "VideoSync"

const val EVENT_PEER_SYNC = "PeerSync"

const val EVENT_CHAIRMAN_SYNC = "ChairmanSync"

const val EVENT_JOIN = "Join"

const val EVENT_LEAVE = "Leave"
