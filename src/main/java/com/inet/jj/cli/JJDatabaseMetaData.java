/*
 * Implements the JDBC DatabaseMetaData interface on the client side, where almost every answer is
 * obtained from the other side through a PacketSession channel that the owning JJConnection lends
 * out per call. The session id and the connection are both set only by the constructor and feed
 * every request. The one field that changes after construction is the lazily filled identifier
 * quote string. Each remote answer is built from a call header, zero or more typed arguments
 * written in parameter order, a send and exactly one typed read, all under the channel's monitor.
 * A small group of methods answers locally with constants or with the connection itself. The
 * methods after usesLocalFiles refuse with an SQLException and touch no channel at all.
 */
package com.inet.jj.cli;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;

/**
 * Client-side DatabaseMetaData that answers nearly every question with a round trip over a channel
 * borrowed from the owning connection. Every remote method follows the same sequence: borrow a
 * channel, lock it, start a call with this session's id and a fixed call number, write the
 * arguments in parameter order, send, read exactly one typed reply, and hand the channel back in a
 * finally block. Call numbers run upward in method order from 200 to 348. The gaps are methods
 * answered locally: 212 for getConnection, 217 to 220 for the four driver methods, and 291 for
 * supportsBatchUpdates. The identifier quote string is the only reply that is cached.
 */
public class JJDatabaseMetaData implements DatabaseMetaData {

    /**
     * Sent at the start of every call, so every request made through this object is tied to the
     * session it was built for. It is final, so one instance can never switch sessions.
     */
    private final int sessionId;

    /**
     * Assigned only in the constructor. It is both the source of every channel and the object
     * getConnection returns.
     */
    private JJConnection connection;

    /**
     * Null means not fetched yet. Once a non-null string has been read, it is returned for the
     * life of this object without another request. A null reply leaves the field null, so the next
     * call asks again.
     */
    private String identifierQuote;

    /**
     * Package-private, so instances are created only by code in this package that already holds
     * the session id and the connection. Nothing is checked here. A null connection surfaces as a
     * NullPointerException on the first remote call, and getConnection would return null.
     */
    JJDatabaseMetaData(int sessionId, JJConnection connection) {
        // Stored as given. Zero, negative or stale ids are not rejected here, and execute writes
        // them into the header of every request made through this object.
        this.sessionId = sessionId;
        // Every remote method both borrows from and releases to this same reference, so a channel
        // always goes back to the connection that lent it. Replacing the connection after
        // construction would break that pairing for calls already in flight.
        this.connection = connection;
    }

    /**
     * This method shows the pattern every remote method below repeats. Only the call number, the
     * arguments and the reply type change from method to method.
     */
    @Override
    public boolean allProceduresAreCallable() throws java.sql.SQLException {
        // Acquired before the try, so if acquiring throws, the finally block does not run and
        // nothing is released that was never obtained.
        PacketSession channel = connection.acquireStream();
        try {
            // Holding the channel's monitor from execute to the read keeps this request and its
            // reply together. Other code that locks the same channel cannot write into or read
            // from the middle of this exchange.
            synchronized (channel) {
                // Each remote method has its own fixed call number, and the numbers must stay
                // distinct. For a method without arguments, the number is the only value that
                // differs from any other call on the same session.
                channel.execute(sessionId, 200);
                // All arguments must be written before send. Nothing in this class writes to the
                // channel after send.
                channel.sendWithRetry();
                // Returning here releases the monitor first, and the finally block then hands the
                // channel back.
                return channel.readBoolean();
            }
        } finally {
            // Runs on a normal return and on any exception from execute, sendWithRetry or the read, so a
            // failed call never leaves the channel held by this method.
            connection.release(channel);
        }
    }

    /**
     * Call 201 with no arguments and a boolean reply. Nothing is cached, so two calls in a row
     * cost two borrowed channels and two sends, and may differ if the other side changes its
     * answer between them.
     */
    public boolean allTablesAreSelectable() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 201);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 202. The boolean is returned exactly as readBoolean yields it, and it is not checked
     * for consistency against the related answer from call 203.
     */
    public boolean dataDefinitionCausesTransactionCommit() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 202);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 203, the companion of call 202. The two are asked separately, so a caller that needs
     * both pays for two round trips.
     */
    public boolean dataDefinitionIgnoredInTransactions() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 203);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * The ResultSet type constant is written as an int after the call number and passed on
     * unchecked. The reply is a single boolean.
     */
    public boolean deletesAreDetected(int type) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 204);
                // Only one int goes out, so the request for call 204 is the header followed by
                // exactly this value. Adding or reordering writes between execute and
                // sendWithRetry changes the layout of the request.
                channel.writeInt(type);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 205 takes no arguments, even though its neighbours take some, so its request consists
     * of the header alone.
     */
    public boolean doesMaxRowSizeIncludeBlobs() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 205);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Arguments go out in parameter order: catalog, schema, table, scope, nullable. No null check
     * is made here, so null catalog or schema values reach writeString as they are.
     */
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 206);
                channel.writeString(catalog);
                channel.writeString(schema);
                channel.writeString(table);
                // The mixed-type fields follow the strings: writeInt for scope, then writeBoolean
                // for nullable. Swapping these two lines would still compile, but the fourth and
                // fifth fields of call 206 would then carry the other type.
                channel.writeInt(scope);
                channel.writeBoolean(nullable);
                channel.sendWithRetry();
                // Every result-set reply in this class is read with the same null argument.
                return channel.readResultSet(null);
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * String replies are returned exactly as read, with no local trimming or defaulting.
     */
    public String getCatalogSeparator() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 207);
                channel.sendWithRetry();
                // A null from readString reaches the caller unchanged. Unlike the identifier quote
                // string, this reply is never stored, so every call borrows a channel again.
                return channel.readString();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 208 with a single string reply. The reply is not cached, so each call is a full borrow,
     * send, read and release cycle.
     */
    public String getCatalogTerm() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 208);
                channel.sendWithRetry();
                return channel.readString();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * No arguments are sent, so the reply depends only on the session.
     */
    public ResultSet getCatalogs() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 209);
                channel.sendWithRetry();
                return channel.readResultSet(null);
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Four strings in parameter order. The column pattern comes last, after the table name.
     */
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                // Call 210. The table name is a plain name and the last string is a pattern, yet
                // writeString handles both the same way and sends no marker that tells them apart.
                channel.execute(sessionId, 210);
                channel.writeString(catalog);
                channel.writeString(schema);
                channel.writeString(table);
                channel.writeString(columnNamePattern);
                channel.sendWithRetry();
                return channel.readResultSet(null);
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Same four-string layout as getColumnPrivileges, with pattern arguments passed through
     * unchanged, so escaping pattern characters is left to the caller.
     */
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                // Call 211. When every argument is null, four null strings are written in a row.
                // How writeString represents them, and what the reply then contains, is decided
                // outside this method.
                channel.execute(sessionId, 211);
                channel.writeString(catalog);
                channel.writeString(schemaPattern);
                channel.writeString(tableNamePattern);
                channel.writeString(columnNamePattern);
                channel.sendWithRetry();
                return channel.readResultSet(null);
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Answered locally with the connection given to the constructor, with no round trip. Call
     * number 212 is therefore never sent.
     */
    public Connection getConnection() throws java.sql.SQLException {
        // JJConnection must be assignable to java.sql.Connection for this return to compile. Each
        // call returns the identical reference, so comparing two results by identity always
        // succeeds for the same metadata object.
        return connection;
    }

    /**
     * Six strings: the three parent identifiers first, then the three foreign ones. Swapping the
     * groups would silently ask the reverse question.
     */
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 213);
                channel.writeString(parentCatalog);
                channel.writeString(parentSchema);
                channel.writeString(parentTable);
                // The foreign group starts at this fourth string. Its inner order, catalog then
                // schema then table, matches the parent group above.
                channel.writeString(foreignCatalog);
                channel.writeString(foreignSchema);
                channel.writeString(foreignTable);
                channel.sendWithRetry();
                return channel.readResultSet(null);
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 214. The product name is fetched fresh on every call and is returned even when it is
     * null.
     */
    public String getDatabaseProductName() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 214);
                channel.sendWithRetry();
                return channel.readString();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 215 with a string reply. getDatabaseMajorVersion and getDatabaseMinorVersion near the
     * end throw, so this string is the only database version information this class can deliver.
     */
    public String getDatabaseProductVersion() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 215);
                channel.sendWithRetry();
                return channel.readString();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * The isolation level is returned as read. Nothing here maps it to or checks it against the
     * Connection constants.
     */
    public int getDefaultTransactionIsolation() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 216);
                channel.sendWithRetry();
                // readInt yields a primitive, so there is no null case. Any int that arrives, 0
                // included, is exactly what the caller receives.
                return channel.readInt();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Fixed at 2 and reported without asking the other side. This method and the next three leave
     * call numbers 217 to 220 unused.
     */
    public int getDriverMajorVersion() {
        // A plain int literal. This method declares no SQLException, and none can occur because no
        // channel is involved.
        return 2;
    }

    /**
     * Together with the major version, this forms the string built in getDriverVersion.
     */
    public int getDriverMinorVersion() {
        // Also a literal with no throws clause. Changing it changes the output of getDriverVersion
        // directly, for example 24 would give 2.24.
        return 23;
    }

    /**
     * A fixed local name that does not depend on the session or the server.
     */
    public String getDriverName() throws java.sql.SQLException {
        // Despite the throws clause, returning this literal cannot fail. It is the same string for
        // every session and every connection.
        return "i-net KONNEKTER(client)";
    }

    /**
     * Built by string concatenation, not decimal formatting. Major 2 and minor 23 give "2.23", and
     * a minor of 5 would give "2.5", not "2.05".
     */
    public String getDriverVersion() throws java.sql.SQLException {
        return getDriverMajorVersion() + "." + getDriverMinorVersion();
    }

    /**
     * Catalog, schema and table, in that order, followed by one result-set reply.
     */
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                // Call 221. Nothing is written between the header and the first string, so an
                // empty table name still produces a complete three-string request.
                channel.execute(sessionId, 221);
                channel.writeString(catalog);
                channel.writeString(schema);
                channel.writeString(table);
                channel.sendWithRetry();
                return channel.readResultSet(null);
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 222. The extra name characters come back as one string, and this class neither splits
     * nor validates them before returning.
     */
    public String getExtraNameCharacters() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 222);
                channel.sendWithRetry();
                return channel.readString();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * The quote string is fetched at most once per instance while the reply is non-null. Later
     * calls return the cached value without borrowing a channel.
     */
    public String getIdentifierQuoteString() throws java.sql.SQLException {
        // The check is made outside any lock. The channel is borrowed only when nothing has been
        // cached yet.
        if (identifierQuote == null) {
            // The channel is borrowed only inside this branch, so the cached path at the bottom of
            // the method neither acquires nor releases anything.
            PacketSession channel = connection.acquireStream();
            try {
                synchronized (channel) {
                    channel.execute(sessionId, 223);
                    channel.sendWithRetry();
                    // Stored before returning, so the next call takes the shortcut at the bottom
                    // of the method.
                    identifierQuote = channel.readString();
                    // The return happens inside the synchronized block, after the field has been
                    // set. The finally block still runs afterwards and hands the channel back.
                    return identifierQuote;
                }
            } finally {
                // This release pairs with the acquire at the top of the branch. The cached path
                // never reaches it, which keeps acquire and release counts equal on both paths.
                connection.release(channel);
            }
        }
        // Reached only when an earlier call has already cached a non-null value.
        return identifierQuote;
    }

    /**
     * Same three-string layout as getExportedKeys and getPrimaryKeys. Only the call number tells
     * them apart.
     */
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                // Call 224 differs from calls 221 and 247 only by this number. A wrong number here
                // would quietly return another key listing with the same shape of request and no
                // error.
                channel.execute(sessionId, 224);
                channel.writeString(catalog);
                channel.writeString(schema);
                channel.writeString(table);
                channel.sendWithRetry();
                return channel.readResultSet(null);
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Three strings, then the unique flag, then the approximate flag. The two booleans share a
     * type, so swapping them would compile and send the wrong meaning.
     */
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 225);
                channel.writeString(catalog);
                channel.writeString(schema);
                channel.writeString(table);
                // The boolean fields begin at the fourth position after the header. Nothing else
                // is written between the table string and these two values.
                channel.writeBoolean(unique);
                channel.writeBoolean(approximate);
                channel.sendWithRetry();
                return channel.readResultSet(null);
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * From here through getMaxUserNameLength, each int reply is returned as read. Under the JDBC
     * convention, 0 means no limit or unknown, and that value comes only from the reply.
     */
    public int getMaxBinaryLiteralLength() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 226);
                channel.sendWithRetry();
                // A negative reply is passed on unchanged too. No clamping to zero happens here,
                // so callers see exactly what readInt produced.
                return channel.readInt();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 227 with an int reply and no arguments. Nothing is cached, so each call borrows and
     * releases its own channel.
     */
    public int getMaxCatalogNameLength() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 227);
                channel.sendWithRetry();
                return channel.readInt();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 228, the character counterpart of call 226. The two limits are independent requests,
     * and their answers are never compared here.
     */
    public int getMaxCharLiteralLength() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 228);
                channel.sendWithRetry();
                return channel.readInt();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 229. Like the other length limits, the reply is a single int read right after the send,
     * and the request carries nothing but the header.
     */
    public int getMaxColumnNameLength() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 229);
                channel.sendWithRetry();
                return channel.readInt();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 230 opens a run of four column-count questions, 230 to 233. Each one sends a
     * header-only request and reads one int.
     */
    public int getMaxColumnsInGroupBy() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 230);
                channel.sendWithRetry();
                return channel.readInt();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 231, the count of columns per index. The value is not checked against the index length
     * returned by call 237.
     */
    public int getMaxColumnsInIndex() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 231);
                channel.sendWithRetry();
                return channel.readInt();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 232. The order-by limit and the group-by limit of call 230 are separate round trips
     * with separate numbers, so they can differ freely.
     */
    public int getMaxColumnsInOrderBy() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 232);
                channel.sendWithRetry();
                return channel.readInt();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 233. A reply of 0 reaches the caller unchanged. Under the convention noted above, that
     * means no known limit, not a limit of zero columns.
     */
    public int getMaxColumnsInSelect() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 233);
                channel.sendWithRetry();
                return channel.readInt();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 234, the per-table column count, read as one int with nothing sent after the header.
     */
    public int getMaxColumnsInTable() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 234);
                channel.sendWithRetry();
                return channel.readInt();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 235. The connection limit is asked of the other side. Nothing in this object counts
     * connections locally.
     */
    public int getMaxConnections() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 235);
                channel.sendWithRetry();
                return channel.readInt();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 236 sends a header-only request and reads an int reply. Cursor name lengths are not
     * enforced anywhere in this class.
     */
    public int getMaxCursorNameLength() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 236);
                channel.sendWithRetry();
                return channel.readInt();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 237. The index length is returned as read. This class only passes the int on and
     * applies no unit conversion.
     */
    public int getMaxIndexLength() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 237);
                channel.sendWithRetry();
                return channel.readInt();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 238, the limit for procedure names, asked fresh on every call through a newly borrowed
     * channel.
     */
    public int getMaxProcedureNameLength() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 238);
                channel.sendWithRetry();
                return channel.readInt();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 239. Whether this size counts binary large objects is a separate question at call 205,
     * and the two answers are not combined here.
     */
    public int getMaxRowSize() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 239);
                channel.sendWithRetry();
                return channel.readInt();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 240, the schema name length: header only, one int back.
     */
    public int getMaxSchemaNameLength() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 240);
                channel.sendWithRetry();
                return channel.readInt();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 241. The statement length limit is only reported. No method in this class measures
     * anything against it.
     */
    public int getMaxStatementLength() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 241);
                channel.sendWithRetry();
                return channel.readInt();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 242, the statement count limit. It is read as a plain int, so there is no null or
     * missing-value case to handle.
     */
    public int getMaxStatements() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 242);
                channel.sendWithRetry();
                return channel.readInt();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 243, the table name length, returned as a single int from readInt.
     */
    public int getMaxTableNameLength() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 243);
                channel.sendWithRetry();
                return channel.readInt();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 244. The number of tables per select is returned unchanged from readInt.
     */
    public int getMaxTablesInSelect() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 244);
                channel.sendWithRetry();
                return channel.readInt();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 245 is the last of the int limits. From call 246 on, the replies are strings or result
     * sets again.
     */
    public int getMaxUserNameLength() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 245);
                channel.sendWithRetry();
                return channel.readInt();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * The function lists are returned as the single string read, without local splitting.
     */
    public String getNumericFunctions() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                // Call 246 is the first of four function-list questions. Calls 246, 255, 256 and
                // 260 all share this header-only, string-reply layout.
                channel.execute(sessionId, 246);
                channel.sendWithRetry();
                return channel.readString();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Catalog, schema and table, then one result-set reply.
     */
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                // Call 247. A null table argument is written as a null string, and what comes back
                // is left entirely to the reply.
                channel.execute(sessionId, 247);
                channel.writeString(catalog);
                channel.writeString(schema);
                channel.writeString(table);
                channel.sendWithRetry();
                return channel.readResultSet(null);
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Four strings, with the procedure pattern before the column pattern.
     */
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                // Call 248. The catalog is the one argument that is not a pattern, yet all four go
                // through writeString in the same way.
                channel.execute(sessionId, 248);
                channel.writeString(catalog);
                channel.writeString(schemaPattern);
                channel.writeString(procedureNamePattern);
                channel.writeString(columnNamePattern);
                channel.sendWithRetry();
                return channel.readResultSet(null);
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 249, with a string reply naming the procedure term. It is not cached, unlike the
     * identifier quote string.
     */
    public String getProcedureTerm() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 249);
                channel.sendWithRetry();
                return channel.readString();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Three strings. The procedure pattern is last.
     */
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                // Call 250. Three strings are written with no trailing array. getTables, by
                // contrast, adds a type filter after the same three positions.
                channel.execute(sessionId, 250);
                channel.writeString(catalog);
                channel.writeString(schemaPattern);
                channel.writeString(procedureNamePattern);
                channel.sendWithRetry();
                return channel.readResultSet(null);
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 251. The keyword list arrives as one string and is returned as read. Splitting it into
     * single keywords is left to the caller.
     */
    public String getSQLKeywords() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 251);
                channel.sendWithRetry();
                return channel.readString();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 252, the schema counterpart of call 208. Both return a single string with no local
     * default.
     */
    public String getSchemaTerm() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 252);
                channel.sendWithRetry();
                return channel.readString();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * No arguments. The result set comes entirely from the reply.
     */
    public ResultSet getSchemas() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                // Call 253 is the only schema listing this class sends. The two-argument
                // getSchemas overload near the end throws before it borrows a channel.
                channel.execute(sessionId, 253);
                channel.sendWithRetry();
                return channel.readResultSet(null);
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 254. Callers who escape the pattern arguments of getColumns or getTables need this
     * string, and since it is not cached each fetch costs a round trip.
     */
    public String getSearchStringEscape() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 254);
                channel.sendWithRetry();
                return channel.readString();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 255, the string function list, with the same layout as call 246.
     */
    public String getStringFunctions() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 255);
                channel.sendWithRetry();
                return channel.readString();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 256, the system function list: one string back and nothing sent after the header.
     */
    public String getSystemFunctions() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 256);
                channel.sendWithRetry();
                return channel.readString();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Catalog, schema pattern and table pattern, then one result-set reply.
     */
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                // Call 257. Unlike getTables, no type filter follows the three strings, so the
                // request ends with the table pattern.
                channel.execute(sessionId, 257);
                channel.writeString(catalog);
                channel.writeString(schemaPattern);
                channel.writeString(tableNamePattern);
                channel.sendWithRetry();
                return channel.readResultSet(null);
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 258. There are no arguments, and every row comes from the reply that readResultSet
     * turns into a result set.
     */
    public ResultSet getTableTypes() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 258);
                channel.sendWithRetry();
                return channel.readResultSet(null);
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * The three strings are followed by the whole types array in a single writeStringArray call. What
     * a null array becomes on the wire is decided by writeStringArray.
     */
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 259);
                channel.writeString(catalog);
                channel.writeString(schemaPattern);
                channel.writeString(tableNamePattern);
                // This write comes after the table pattern and before the send, so the array is
                // the last field of call 259.
                channel.writeStringArray(types);
                channel.sendWithRetry();
                return channel.readResultSet(null);
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 260 is the last of the four function-list questions and returns a single string.
     */
    public String getTimeDateFunctions() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 260);
                channel.sendWithRetry();
                return channel.readString();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 261 carries no filter arguments at all, so the type listing cannot be narrowed from
     * this side.
     */
    public ResultSet getTypeInfo() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 261);
                channel.sendWithRetry();
                return channel.readResultSet(null);
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Like getTables, but the type filter is an int array written with writeIntArray after the three
     * strings.
     */
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 262);
                channel.writeString(catalog);
                channel.writeString(schemaPattern);
                channel.writeString(typeNamePattern);
                // writeIntArray here plays the role that writeStringArray plays in getTables.
                // Whatever a null array turns into is decided by writeIntArray.
                channel.writeIntArray(types);
                channel.sendWithRetry();
                return channel.readResultSet(null);
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * The URL is asked of the other side, not built locally from connection settings.
     */
    public String getURL() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 263);
                channel.sendWithRetry();
                // The URL string may be null, and it is passed through unchanged with no fallback
                // built from local values.
                return channel.readString();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 264. The user name is read from the reply for this session and is not taken from any
     * field of this object.
     */
    public String getUserName() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 264);
                channel.sendWithRetry();
                return channel.readString();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Catalog, schema and table, then one result-set reply.
     */
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                // Call 265 uses the same three-string layout as the key listings at calls 221, 224
                // and 247.
                channel.execute(sessionId, 265);
                channel.writeString(catalog);
                channel.writeString(schema);
                channel.writeString(table);
                channel.sendWithRetry();
                return channel.readResultSet(null);
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * One ResultSet type int is sent, then one boolean is read. The other visibility and detection
     * methods that take a type follow the same layout.
     */
    public boolean insertsAreDetected(int type) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                // Call 266 sits between 265 and 267, so the detection calls that take a type int
                // are not grouped by number: 204, 266 and 346 fall wherever method order puts
                // them.
                channel.execute(sessionId, 266);
                channel.writeInt(type);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 267. Whether the catalog leads a qualified name is asked of the other side, not worked
     * out from the separator returned by call 207.
     */
    public boolean isCatalogAtStart() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 267);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 268. Read-only status is reported by the other side and not cached, so a change there
     * shows up on the next call.
     */
    public boolean isReadOnly() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 268);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 269, a plain boolean reply with no arguments, asked again on every call.
     */
    public boolean nullPlusNonNullIsNull() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 269);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Each of the four null-sorting questions has its own call number. The replies are not
     * cross-checked locally, so two of them could both be true.
     */
    public boolean nullsAreSortedAtEnd() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 270);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 271, the start counterpart of call 270. Both are sent even if the caller only needs one
     * of them to decide the sort position.
     */
    public boolean nullsAreSortedAtStart() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 271);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 272. High and low sorting are asked separately, at calls 272 and 273.
     */
    public boolean nullsAreSortedHigh() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 272);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 273 is the last of the four null-sorting questions, 270 to 273.
     */
    public boolean nullsAreSortedLow() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 273);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * The type int is passed on unchecked. Only the call number separates the others and own
     * variants of the delete, insert and update visibility questions.
     */
    public boolean othersDeletesAreVisible(int type) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                // Call 274 starts six consecutive visibility calls, 274 to 279: the others
                // variants first, then the own variants, each in the order delete, insert, update.
                channel.execute(sessionId, 274);
                channel.writeInt(type);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 275, inserts made by others. One int is sent and one boolean is read.
     */
    public boolean othersInsertsAreVisible(int type) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 275);
                channel.writeInt(type);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 276, updates made by others, with the same request layout as call 274.
     */
    public boolean othersUpdatesAreVisible(int type) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 276);
                channel.writeInt(type);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 277. Own deletes use the same one-int layout, and only the number differs from call
     * 274.
     */
    public boolean ownDeletesAreVisible(int type) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 277);
                channel.writeInt(type);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 278, own inserts: one type int, then one boolean.
     */
    public boolean ownInsertsAreVisible(int type) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 278);
                channel.writeInt(type);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 279, own updates, the last of the six visibility calls.
     */
    public boolean ownUpdatesAreVisible(int type) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 279);
                channel.writeInt(type);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Each of the six identifier-case questions, quoted and unquoted, is a separate round trip
     * with its own call number.
     */
    public boolean storesLowerCaseIdentifiers() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 280);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 281, the quoted variant of call 280. Unquoted and quoted questions alternate from 280
     * to 285, so the even numbers in that range are the unquoted ones.
     */
    public boolean storesLowerCaseQuotedIdentifiers() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 281);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 282 asks about mixed-case storage of unquoted names. It is distinct from the mixed-case
     * support question at call 315.
     */
    public boolean storesMixedCaseIdentifiers() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 282);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 283 asks about mixed-case storage of quoted names. Its support counterpart is call 316.
     */
    public boolean storesMixedCaseQuotedIdentifiers() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 283);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 284 asks about upper-case storage of unquoted names and reads a single boolean.
     */
    public boolean storesUpperCaseIdentifiers() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 284);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 285 asks about upper-case storage of quoted names and is the last of the six case
     * questions.
     */
    public boolean storesUpperCaseQuotedIdentifiers() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 285);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 286. The three ANSI92 levels are asked as 286 entry, 287 full and 288 intermediate,
     * which follows method order rather than level order.
     */
    public boolean supportsANSI92EntryLevelSQL() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 286);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 287. A true reply here is not checked against the entry-level answer from call 286.
     */
    public boolean supportsANSI92FullSQL() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 287);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 288, the intermediate level. It gets a higher number than full because of method order.
     */
    public boolean supportsANSI92IntermediateSQL() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 288);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 289, support for adding a column. The request is the header alone.
     */
    public boolean supportsAlterTableWithAddColumn() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 289);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 290, support for dropping a column. The two alter-table answers are separate round
     * trips.
     */
    public boolean supportsAlterTableWithDropColumn() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 290);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Always true and answered locally, with no round trip, so call number 291 is never sent.
     */
    public boolean supportsBatchUpdates() throws java.sql.SQLException {
        // No channel is borrowed, so this answer does not depend on the session or on whether the
        // other side can be reached.
        return true;
    }

    /**
     * Call 292. The five catalog placement questions run from 292 to 296 in method order.
     */
    public boolean supportsCatalogsInDataManipulation() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 292);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 293, catalogs in index definitions, asked fresh on every call.
     */
    public boolean supportsCatalogsInIndexDefinitions() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 293);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 294, catalogs in privilege definitions, one boolean back.
     */
    public boolean supportsCatalogsInPrivilegeDefinitions() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 294);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 295, catalogs in procedure calls, one boolean back.
     */
    public boolean supportsCatalogsInProcedureCalls() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 295);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 296, catalogs in table definitions. The schema counterparts are calls 330 to 334, in
     * the same order.
     */
    public boolean supportsCatalogsInTableDefinitions() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 296);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 297, column aliasing, with a boolean reply and no arguments.
     */
    public boolean supportsColumnAliasing() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 297);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * This no-argument overload uses a different call number from the two-argument overload below.
     */
    public boolean supportsConvert() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 298);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * fromType is written before toType. Both are ints, so reversing them would compile and ask
     * about the opposite conversion.
     */
    public boolean supportsConvert(int fromType, int toType) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 299);
                channel.writeInt(fromType);
                channel.writeInt(toType);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 300 asks about the core grammar. The three grammar levels are asked at calls 300, 306
     * and 314, spread out by method order.
     */
    public boolean supportsCoreSQLGrammar() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 300);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 301, correlated subqueries. The other subquery questions are calls 337 to 340.
     */
    public boolean supportsCorrelatedSubqueries() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 301);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 302. Together with call 303 it describes transaction scope, but the two answers are
     * never checked against each other.
     */
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 302);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 303, the counterpart of call 302 for data manipulation only.
     */
    public boolean supportsDataManipulationTransactionsOnly() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 303);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 304 asks about different correlation names. The basic correlation name question is call
     * 341.
     */
    public boolean supportsDifferentTableCorrelationNames() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 304);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 305, expressions in order by, one boolean reply.
     */
    public boolean supportsExpressionsInOrderBy() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 305);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 306, the extended grammar, asked independently of calls 300 and 314.
     */
    public boolean supportsExtendedSQLGrammar() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 306);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 307. Full outer joins here, limited outer joins at 313 and outer joins at 325 are three
     * independent replies that are never reconciled.
     */
    public boolean supportsFullOuterJoins() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 307);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 308, group by support. Its two refinements follow as calls 309 and 310.
     */
    public boolean supportsGroupBy() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 308);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 309, group by beyond select, asked even when call 308 would answer false.
     */
    public boolean supportsGroupByBeyondSelect() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 309);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 310, group by unrelated. The order-by counterpart is call 324.
     */
    public boolean supportsGroupByUnrelated() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 310);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 311, the integrity enhancement facility, with a boolean reply.
     */
    public boolean supportsIntegrityEnhancementFacility() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 311);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 312, the like escape clause. The escape string itself comes from call 254.
     */
    public boolean supportsLikeEscapeClause() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 312);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 313, limited outer joins, with one boolean back.
     */
    public boolean supportsLimitedOuterJoins() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 313);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 314, the minimum grammar, the last of the three grammar questions.
     */
    public boolean supportsMinimumSQLGrammar() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 314);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 315 asks about mixed-case support, as distinct from mixed-case storage at call 282.
     */
    public boolean supportsMixedCaseIdentifiers() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 315);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 316 asks about quoted mixed-case support. The storage of quoted mixed case is call 283.
     */
    public boolean supportsMixedCaseQuotedIdentifiers() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 316);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 317. Multiple result sets are answered remotely here, while supportsMultipleOpenResults
     * near the end throws.
     */
    public boolean supportsMultipleResultSets() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 317);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 318, multiple transactions, with a boolean reply.
     */
    public boolean supportsMultipleTransactions() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 318);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 319, non-nullable columns, with a boolean reply.
     */
    public boolean supportsNonNullableColumns() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 319);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 320. The four open cursor and statement questions run from 320 to 323: cursors across
     * commit, cursors across rollback, statements across commit, statements across rollback.
     */
    public boolean supportsOpenCursorsAcrossCommit() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 320);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 321, cursors across rollback.
     */
    public boolean supportsOpenCursorsAcrossRollback() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 321);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 322, statements across commit.
     */
    public boolean supportsOpenStatementsAcrossCommit() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 322);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 323, statements across rollback, the last of the four.
     */
    public boolean supportsOpenStatementsAcrossRollback() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 323);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 324, order by unrelated, the counterpart of call 310.
     */
    public boolean supportsOrderByUnrelated() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 324);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 325, outer joins in general, not derived from calls 307 or 313.
     */
    public boolean supportsOuterJoins() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 325);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 326, positioned delete. Positioned update is the next number, call 327.
     */
    public boolean supportsPositionedDelete() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 326);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 327, positioned update, one boolean back.
     */
    public boolean supportsPositionedUpdate() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 327);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * type is written before concurrency. Both are ints, so their order alone carries their
     * meaning.
     */
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 328);
                channel.writeInt(type);
                channel.writeInt(concurrency);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * One type int, then one boolean reply.
     */
    public boolean supportsResultSetType(int type) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                // Call 329. The holdability counterpart, supportsResultSetHoldability, throws
                // instead of asking.
                channel.execute(sessionId, 329);
                channel.writeInt(type);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 330, schemas in data manipulation, the first of five schema placement questions.
     */
    public boolean supportsSchemasInDataManipulation() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 330);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 331, schemas in index definitions.
     */
    public boolean supportsSchemasInIndexDefinitions() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 331);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 332, schemas in privilege definitions.
     */
    public boolean supportsSchemasInPrivilegeDefinitions() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 332);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 333, schemas in procedure calls.
     */
    public boolean supportsSchemasInProcedureCalls() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 333);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 334, schemas in table definitions, the last of the five.
     */
    public boolean supportsSchemasInTableDefinitions() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 334);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 335, select for update, with a boolean reply.
     */
    public boolean supportsSelectForUpdate() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 335);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 336. Stored procedure support is asked remotely, whereas
     * supportsStoredFunctionsUsingCallSyntax near the end throws.
     */
    public boolean supportsStoredProcedures() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 336);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 337, subqueries in comparisons, the first of four subquery questions.
     */
    public boolean supportsSubqueriesInComparisons() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 337);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 338, subqueries in exists.
     */
    public boolean supportsSubqueriesInExists() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 338);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 339, subqueries in in-lists.
     */
    public boolean supportsSubqueriesInIns() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 339);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 340, subqueries in quantified expressions.
     */
    public boolean supportsSubqueriesInQuantifieds() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 340);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 341, table correlation names. The refinement about different names is call 304.
     */
    public boolean supportsTableCorrelationNames() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 341);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * The isolation level is sent as given. Nothing here checks it against the Connection
     * constants.
     */
    public boolean supportsTransactionIsolationLevel(int level) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                // Call 342 is the only call that sends an isolation level. The int returned by
                // call 216 can be passed straight back here.
                channel.execute(sessionId, 342);
                channel.writeInt(level);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 343. Transaction support is not derived from the isolation answers at calls 216 or 342.
     */
    public boolean supportsTransactions() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 343);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 344, union, with a boolean reply.
     */
    public boolean supportsUnion() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 344);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 345, union all, asked separately from call 344.
     */
    public boolean supportsUnionAll() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 345);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 346 carries one type int, the same layout as deletesAreDetected and insertsAreDetected.
     */
    public boolean updatesAreDetected(int type) throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 346);
                channel.writeInt(type);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Call 347 asks about a local file per table. The broader local files question is call 348.
     */
    public boolean usesLocalFilePerTable() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 347);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * The last call number in this class, 348.
     */
    public boolean usesLocalFiles() throws java.sql.SQLException {
        PacketSession channel = connection.acquireStream();
        try {
            synchronized (channel) {
                channel.execute(sessionId, 348);
                channel.sendWithRetry();
                return channel.readBoolean();
            }
        } finally {
            connection.release(channel);
        }
    }

    /**
     * Throws for every interface passed, null included, and borrows no channel. A request for
     * DatabaseMetaData itself therefore ends in an SQLException rather than returning this object.
     */
    public <T> T unwrap(Class<T> iface) throws java.sql.SQLException {
        // Every refusing method below builds a new SQLException with the same message text and the
        // same SQL state string. A caller cannot tell from the exception alone which method
        // failed.
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * A probe with this method produces an exception rather than true or false, so the call has to
     * sit inside code that handles SQLException.
     */
    public boolean isWrapperFor(Class<?> iface) throws java.sql.SQLException {
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * No savepoint question reaches the other side. The refusal is local and identical for every
     * session.
     */
    public boolean supportsSavepoints() throws java.sql.SQLException {
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * Refused locally before any channel is borrowed, so the failure happens even when the other
     * side cannot be reached.
     */
    public boolean supportsNamedParameters() throws java.sql.SQLException {
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * Throws, while the related supportsMultipleResultSets is answered remotely with call 317.
     * Callers get one answer and one exception for two closely related questions.
     */
    public boolean supportsMultipleOpenResults() throws java.sql.SQLException {
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * No generated-key question is sent. The same refusal covers generatedKeyAlwaysReturned at the
     * very end.
     */
    public boolean supportsGetGeneratedKeys() throws java.sql.SQLException {
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * Throws, while getUDTs sends call 262 with the same three leading string positions. Type
     * hierarchy data cannot be obtained through this class.
     */
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws java.sql.SQLException {
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * Refused locally. The table listings that do go remote are getTables with call 259 and
     * getTablePrivileges with call 257.
     */
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws java.sql.SQLException {
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * All four pattern arguments are ignored, so even an all-null request fails the same way.
     */
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws java.sql.SQLException {
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * Throws for every holdability value, while supportsResultSetType sends its int as call 329.
     */
    public boolean supportsResultSetHoldability(int holdability) throws java.sql.SQLException {
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * No holdability value can be read, so a caller that needs one has no fallback in this class.
     */
    public int getResultSetHoldability() throws java.sql.SQLException {
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * Refused locally. The only version data from the other side is the product version string of
     * call 215.
     */
    public int getDatabaseMajorVersion() throws java.sql.SQLException {
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * Throws like the major version above, so neither part of the database version is available as
     * a number.
     */
    public int getDatabaseMinorVersion() throws java.sql.SQLException {
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * Refused, while getDriverMajorVersion answers locally with 2. The two version families
     * therefore behave differently for callers.
     */
    public int getJDBCMajorVersion() throws java.sql.SQLException {
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * Throws for every call, with the same message and state as the major version above.
     */
    public int getJDBCMinorVersion() throws java.sql.SQLException {
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * No SQL state type is reported, not even as a local constant.
     */
    public int getSQLStateType() throws java.sql.SQLException {
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * Refused locally, with no channel borrowed.
     */
    public boolean locatorsUpdateCopy() throws java.sql.SQLException {
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * Throws regardless of session, so a pooling decision cannot be based on this object.
     */
    public boolean supportsStatementPooling() throws java.sql.SQLException {
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * No row id lifetime value is ever returned. The call ends in an SQLException before any
     * request is built.
     */
    public RowIdLifetime getRowIdLifetime() throws java.sql.SQLException {
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * This overload throws, while the no-argument getSchemas sends call 253. Narrowing schemas by
     * catalog or pattern is therefore unavailable here.
     */
    public ResultSet getSchemas(String catalog, String schemaPattern) throws java.sql.SQLException {
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * Refused, while supportsStoredProcedures is answered remotely with call 336.
     */
    public boolean supportsStoredFunctionsUsingCallSyntax() throws java.sql.SQLException {
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * Throws, so the auto-commit failure behaviour cannot be queried through this object.
     */
    public boolean autoCommitFailureClosesAllResultSets() throws java.sql.SQLException {
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * No client info properties are listed, and nothing is sent to the other side.
     */
    public ResultSet getClientInfoProperties() throws java.sql.SQLException {
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * Refused, while the procedure listing getProcedures sends call 250 with the same three-string
     * layout.
     */
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws java.sql.SQLException {
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * Throws, while the procedure counterpart getProcedureColumns sends call 248 with four
     * strings.
     */
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws java.sql.SQLException {
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * Refused, while getColumns sends call 211 with the same four argument positions.
     */
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws java.sql.SQLException {
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * The final refusal. Like every method from unwrap down to here, it borrows no channel and
     * always throws.
     */
    public boolean generatedKeyAlwaysReturned() throws java.sql.SQLException {
        throw new java.sql.SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }
}
