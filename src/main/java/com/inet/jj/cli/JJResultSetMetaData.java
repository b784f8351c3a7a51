/*
 * Answers JDBC column metadata for a JJResultSet, reading names, labels and types from that result
 * set and fetching the other properties from the server on first use. Each getter checks the
 * column index, returns fixed local answers when the result set is updatable, and otherwise fills
 * its cache through loadMetadata. loadMetadata sends one request under the session lock and reads
 * a reply that fills a whole group of related arrays at once. One call can therefore serve later
 * getters of the same group, and every cached array is indexed by column minus one.
 */
package com.inet.jj.cli;

import java.sql.ResultSetMetaData;
import java.sql.Types;

/**
 * Resultset Meta Data Object to send request to server side for Meta Information.
 */

public class JJResultSetMetaData implements ResultSetMetaData
{
    /**
     * Session shared with the owning result set; loadMetadata locks on it so a request and its
     * reply are not interleaved with other traffic on the same channel.
     */
    private PacketSession protocol;

    /**
     * Server-side id sent with every metadata request so the server knows which statement's
     * columns to describe.
     */
    int statementId = -1;

    private JJResultSet resultSet;

    /**
     * Each cache array stays null until its group is loaded, then holds one entry per column, so
     * column 1 is at index 0.
     */
    private String[] catalogNames;

    private String[] schemaNames;

    private String[] columnClassNames;

    private String[] tableNames;

    private String[] columnTypeNames;

    private int[] displaySizes;

    private int[] precisions;

    private int[] scales;

    private boolean[] autoIncrement;

    private boolean[] caseSensitive;

    private boolean[] currency;

    private boolean[] definitelyWritable;

    private boolean[] readOnly;

    private boolean[] writable;

    private int[] nullable;

    private boolean[] signed;

    private boolean[] searchable;

    /**
     * Takes the channel from the result set, so metadata travels over the same session that
     * produced the rows.
     */
    JJResultSetMetaData( int statementId, JJResultSet resultSet )
    {
        this.statementId = statementId;
        this.protocol = resultSet.channel;
        this.resultSet = resultSet;
    }

    /**
     * {@inheritDoc}
     */
    public String getCatalogName( int column ) throws java.sql.SQLException
    {
        resultSet.checkColumnIndex( column );
        // Updatable result sets never contact the server here; they answer with null, so nothing
        // is cached for them.
        if( resultSet.updatable )
        {
            return null;
        }
        if( catalogNames == null )
        {
            // Code 700 shares a group with 710, so this one round trip fills both catalogNames and
            // schemaNames.
            loadMetadata( 700 );
        }
        return catalogNames[column - 1];
    }

    /**
     * {@inheritDoc}
     */
    public String getColumnClassName( int column ) throws java.sql.SQLException
    {
        resultSet.checkColumnIndex( column );
        if( resultSet.updatable )
        {
            return null;
        }
        if( columnClassNames == null )
        {
            loadMetadata( 701 );
        }
        return columnClassNames[column - 1];
    }

    /**
     * {@inheritDoc}
     */
    public int getColumnCount() throws java.sql.SQLException
    {
        // Comes from the result set's own count, with no server call; every cache array is
        // allocated with this same length.
        return resultSet.columnCount;
    }

    /**
     * {@inheritDoc}
     */
    public int getColumnDisplaySize( int column ) throws java.sql.SQLException
    {
        // For updatable result sets, four column types get fixed widths, for example 10 for
        // INTEGER. Any other type falls through to the server lookup below.
        if( resultSet.updatable )
        {
            // getColumnType checks the index itself, so an invalid column is still rejected on
            // this path before the switch.
            switch( getColumnType( column ) )
            {
                case Types.BIT :
                    return 1;
                case Types.INTEGER :
                    return 10;
                case Types.SMALLINT :
                    return 5;
                case Types.VARCHAR :
                    return 256;
            }
        }
        resultSet.checkColumnIndex( column );
        if( displaySizes == null )
        {
            loadMetadata( 703 );
        }
        return displaySizes[column - 1];
    }

    /**
     * {@inheritDoc}
     */
    public String getColumnLabel( int column ) throws java.sql.SQLException
    {
        if( resultSet.updatable )
        {
            // For updatable result sets the label is whatever getColumnName returns, so both calls
            // give the same text.
            return getColumnName( column );
        }
        resultSet.checkColumnIndex( column );
        return resultSet.columnNames[column - 1];
    }

    /**
     * {@inheritDoc}
     */
    public String getColumnName( int column ) throws java.sql.SQLException
    {
        resultSet.checkColumnIndex( column );
        // Reads the result set's columnLabels array as it stands; no server round trip is made.
        return resultSet.columnLabels[column - 1];
    }

    /**
     * {@inheritDoc}
     */
    public int getColumnType( int column ) throws java.sql.SQLException
    {
        resultSet.checkColumnIndex( column );
        // Column types come from the result set, not from loadMetadata, so this getter never
        // contacts the server.
        return resultSet.columnTypes[column - 1];
    }

    /**
     * {@inheritDoc}
     */
    public String getColumnTypeName( int column ) throws java.sql.SQLException
    {
        // Updatable result sets map four types to fixed names, for example VARCHAR to "string";
        // other types go on to the server lookup.
        if( resultSet.updatable )
        {
            switch( getColumnType( column ) )
            {
                case Types.BIT :
                    return "boolean";
                case Types.INTEGER :
                    return "integer";
                case Types.SMALLINT :
                    return "short";
                case Types.VARCHAR :
                    return "string";
            }
        }
        resultSet.checkColumnIndex( column );
        if( columnTypeNames == null )
        {
            // Code 707 shares a group with 711, so tableNames is filled in the same round trip.
            loadMetadata( 707 );
        }
        return columnTypeNames[column - 1];
    }

    /**
     * {@inheritDoc}
     */
    public int getPrecision( int column ) throws java.sql.SQLException
    {
        resultSet.checkColumnIndex( column );
        if( resultSet.updatable )
        {
            // Updatable result sets report 0 for precision and scale and never load the numeric
            // group.
            return 0;
        }
        if( precisions == null )
        {
            // 703, 708 and 709 form one group, so after this call getColumnDisplaySize and
            // getScale also answer from cache.
            loadMetadata( 708 );
        }
        return precisions[column - 1];
    }

    /**
     * {@inheritDoc}
     */
    public int getScale( int column ) throws java.sql.SQLException
    {
        resultSet.checkColumnIndex( column );
        if( resultSet.updatable )
        {
            return 0;
        }
        if( scales == null )
        {
            loadMetadata( 709 );
        }
        return scales[column - 1];
    }

    /**
     * {@inheritDoc}
     */
    public String getSchemaName( int column ) throws java.sql.SQLException
    {
        resultSet.checkColumnIndex( column );
        if( resultSet.updatable )
        {
            return null;
        }
        if( schemaNames == null )
        {
            // Asking for the schema first still fills catalogNames, because 710 and 700 read both
            // arrays in one pass.
            loadMetadata( 710 );
        }
        return schemaNames[column - 1];
    }

    /**
     * {@inheritDoc}
     */
    public String getTableName( int column ) throws java.sql.SQLException
    {
        resultSet.checkColumnIndex( column );
        if( resultSet.updatable )
        {
            return null;
        }
        if( tableNames == null )
        {
            loadMetadata( 711 );
        }
        return tableNames[column - 1];
    }

    /**
     * {@inheritDoc}
     */
    public boolean isAutoIncrement( int column ) throws java.sql.SQLException
    {
        resultSet.checkColumnIndex( column );
        if( resultSet.updatable )
        {
            return false;
        }
        if( autoIncrement == null )
        {
            loadMetadata( 712 );
        }
        return autoIncrement[column - 1];
    }

    /**
     * {@inheritDoc}
     */
    public boolean isCaseSensitive( int column ) throws java.sql.SQLException
    {
        // In an updatable result set only CHAR columns report case-sensitive; every other type
        // reports false.
        if( resultSet.updatable )
        {
            // getColumnType performs the index check on this branch, since the check further down
            // is skipped by the return.
            if( getColumnType( column ) == Types.CHAR )
            {
                return true;
            }
            return false;
        }
        resultSet.checkColumnIndex( column );
        if( caseSensitive == null )
        {
            // Codes 712 through 720 share one group, so the first call to any of the boolean
            // getters or isNullable fills all nine arrays.
            loadMetadata( 713 );
        }
        return caseSensitive[column - 1];
    }

    /**
     * {@inheritDoc}
     */
    public boolean isCurrency( int column ) throws java.sql.SQLException
    {
        resultSet.checkColumnIndex( column );
        if( resultSet.updatable )
        {
            return false;
        }
        if( currency == null )
        {
            loadMetadata( 714 );
        }
        return currency[column - 1];
    }

    /**
     * {@inheritDoc}
     */
    public boolean isDefinitelyWritable( int column ) throws java.sql.SQLException
    {
        resultSet.checkColumnIndex( column );
        if( resultSet.updatable )
        {
            return false;
        }
        if( definitelyWritable == null )
        {
            loadMetadata( 715 );
        }
        return definitelyWritable[column - 1];
    }

    /**
     * {@inheritDoc}
     */
    public int isNullable( int column ) throws java.sql.SQLException
    {
        resultSet.checkColumnIndex( column );
        if( resultSet.updatable )
        {
            // Updatable columns always report that they may contain nulls, without asking the
            // server.
            return ResultSetMetaData.columnNullable;
        }
        if( nullable == null )
        {
            loadMetadata( 716 );
        }
        return nullable[column - 1];
    }

    /**
     * {@inheritDoc}
     */
    public boolean isReadOnly( int column ) throws java.sql.SQLException
    {
        resultSet.checkColumnIndex( column );
        if( resultSet.updatable )
        {
            // Updatable result sets report every column read-only, and also not writable and not
            // definitely writable.
            return true;
        }
        if( readOnly == null )
        {
            loadMetadata( 717 );
        }
        return readOnly[column - 1];
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSearchable( int column ) throws java.sql.SQLException
    {
        resultSet.checkColumnIndex( column );
        if( resultSet.updatable )
        {
            return false;
        }
        if( searchable == null )
        {
            loadMetadata( 718 );
        }
        return searchable[column - 1];
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSigned( int column ) throws java.sql.SQLException
    {
        resultSet.checkColumnIndex( column );
        if( resultSet.updatable )
        {
            return false;
        }
        if( signed == null )
        {
            loadMetadata( 719 );
        }
        return signed[column - 1];
    }

    /**
     * {@inheritDoc}
     */
    public boolean isWritable( int column ) throws java.sql.SQLException
    {
        resultSet.checkColumnIndex( column );
        if( resultSet.updatable )
        {
            return false;
        }
        if( writable == null )
        {
            loadMetadata( 720 );
        }
        return writable[column - 1];
    }

    /**
     * Requests a group of meta data values for all columns from the server; related values arrive together.
     */
    private void loadMetadata( int request ) throws java.sql.SQLException
    {
        // Holding the session lock from send to the last read keeps another thread's request from
        // stealing or splitting this reply.
        synchronized( protocol )
        {
            protocol.sendRequest( statementId, request, resultSet.queryTimeout );
            // The request is sent before any read, so the values read below are the server's
            // answer to it.
            protocol.sendWithRetry();
            // The request code picks which group of values the reply contains. The reads must
            // follow the server's order exactly, since values are read column by column and
            // interleaved within each column.
            switch( request )
            {
                case 700 :
                case 710 :
                    catalogNames = new String[resultSet.columnCount];
                    schemaNames = new String[resultSet.columnCount];
                    for( int i = 0; i < resultSet.columnCount; i++ )
                    {
                        catalogNames[i] = protocol.readString();
                        schemaNames[i] = protocol.readString();
                    }
                    break;
                case 701 :
                    columnClassNames = new String[resultSet.columnCount];
                    for( int i = 0; i < resultSet.columnCount; i++ )
                    {
                        columnClassNames[i] = protocol.readString();
                    }
                    break;
                case 703 :
                case 708 :
                case 709 :
                    displaySizes = new int[resultSet.columnCount];
                    precisions = new int[resultSet.columnCount];
                    scales = new int[resultSet.columnCount];
                    for( int i = 0; i < resultSet.columnCount; i++ )
                    {
                        displaySizes[i] = protocol.readInt();
                        precisions[i] = protocol.readInt();
                        scales[i] = protocol.readInt();
                    }
                    break;
                case 707 :
                case 711 :
                    columnTypeNames = new String[resultSet.columnCount];
                    tableNames = new String[resultSet.columnCount];
                    for( int i = 0; i < resultSet.columnCount; i++ )
                    {
                        columnTypeNames[i] = protocol.readString();
                        tableNames[i] = protocol.readString();
                    }
                    break;
                case 712 :
                case 713 :
                case 714 :
                case 715 :
                case 716 :
                case 717 :
                case 718 :
                case 719 :
                case 720 :
                    autoIncrement = new boolean[resultSet.columnCount];
                    caseSensitive = new boolean[resultSet.columnCount];
                    currency = new boolean[resultSet.columnCount];
                    definitelyWritable = new boolean[resultSet.columnCount];
                    nullable = new int[resultSet.columnCount];
                    readOnly = new boolean[resultSet.columnCount];
                    searchable = new boolean[resultSet.columnCount];
                    signed = new boolean[resultSet.columnCount];
                    writable = new boolean[resultSet.columnCount];
                    for( int i = 0; i < resultSet.columnCount; i++ )
                    {
                        autoIncrement[i] = protocol.readBoolean();
                        caseSensitive[i] = protocol.readBoolean();
                        currency[i] = protocol.readBoolean();
                        definitelyWritable[i] = protocol.readBoolean();
                        nullable[i] = protocol.readInt();
                        readOnly[i] = protocol.readBoolean();
                        searchable[i] = protocol.readBoolean();
                        signed[i] = protocol.readBoolean();
                        writable[i] = protocol.readBoolean();
                    }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public <T> T unwrap( Class<T> iface ) throws java.sql.SQLException
    {
        // Wrapping is not offered; both wrapper methods always throw with SQL state IM001.
        throw new java.sql.SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * {@inheritDoc}
     */
    public boolean isWrapperFor( Class<?> iface ) throws java.sql.SQLException
    {
        throw new java.sql.SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }
}
