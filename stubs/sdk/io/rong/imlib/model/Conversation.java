// Stand-in for the RongCloud IM SDK's conversation model (io.rong.imlib.model), written for this project.
package io.rong.imlib.model;

/**
 * Declares only the PRIVATE conversation type; the RongCloud SDK has more.
 */
public class Conversation {

    public enum ConversationType {
        PRIVATE
    }
}
