/*
 * Relays PgLive callbacks into a PgMeeting. Every event reaches the meeting's listener, and
 * meeting messages also go to the meeting's own handler first. Membership changes add members to
 * or remove them from mMeetingMembers, and notifications are passed on.
 */
package sdk

import entity.MeetingDevice
import listener.MeetingListener
import briletor.PgLive

class PgMeetingEventListener(val meeting: PgMeeting) : PgLive.OnEventListener {
    override fun event(sAct: String?, sData: String?, sRender: String?) {
        when (sAct) {
            "MeetingMessage" -> {
                // The handler receives sRender before sData, the reverse of the callback's order.
                meeting.handlerPgMsg(sRender, sData)
            }
        }
        meeting.mMeetingListener?.event(sAct, sData, sRender)
    }

    override fun memberUpdate(action: Int, peer: String?) {
        // A null result means the peer is not yet a known member.
        val dev = meeting.mMeetingMembers.find {
            it.uuid == peer
        }
        when (action) {
            0 -> { //update
                if (dev == null) {//新人
                    // The peer's category is resolved through the listener, so without a listener
                    // a new peer is never added.
                    meeting.mMeetingListener?.getCategory(peer.orEmpty()) { category, name, flag ->
                        // only the chair skips members that are not persons
                        if (category != "person") {
                            if (meeting.mPgName != meeting.mMeetingBean.chairPeer)
                                meeting.addMember(peer, category, name, flag)
                        } else
                            meeting.addMember(peer, category, name, flag)
                    }
                }
            }
            1 -> {//delete
                if (dev != null) {
                    meeting.mMeetingMembers.remove(dev)
                    meeting.mMeetingListener?.groupMemberUpdate(dev, 0)
                    // The chair's departure stops the meeting, after the removal has been
                    // reported.
                    if (dev.uuid == meeting.mMeetingBean.chairPeer) {
                        meeting.mMeetingListener?.meetingStop()
                    }
                }
            }
            // Codes 3 and 4 are reported only for known members, and other codes are ignored.
            3 -> {
                if (dev != null) {
                    meeting.mMeetingListener?.groupMemberUpdate(dev, 3)
                }
            }
            4 -> {
                if (dev != null) {
                    meeting.mMeetingListener?.groupMemberUpdate(dev, 4)
                }
            }
        }
    }

    override fun notifyMessage(peer: String?, date: String?) {
        // The listener receives date first and peer second.
        meeting.mMeetingListener?.notifyMessage(date, peer)
    }
}
