package com.inet.jj.cli;

/**
 * A callback that is invoked by the PacketSession when a reply is processed.
 */

interface ReplyCallback
{
    /**
     * This method is invoked when the reply is complete and handled.
     * 
     * @throws java.sql.SQLException on error
     */
    void onReply() throws java.sql.SQLException;
}
