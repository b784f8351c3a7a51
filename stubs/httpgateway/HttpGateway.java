package httpgateway;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the HTTP gateway, a host program this project does not hold, that carries the
 * driver's packets to the server when the URL is jdbc:inetjj:http://host:port/path;...
 * <p>
 * Each POST body holds the packets of one request. They are passed to the server's port over a new
 * socket, and the reply packets, up to the one whose size word has the 0x8000 bit clear, go back as
 * the response body. A handshake sent over HTTP (session id 0, flag 0xffff) is followed by one more
 * packet that holds the client's name as a string: its length, then its characters, not XOR-ed.
 * <p>
 * Start: java -cp target/classes httpgateway.HttpGateway HTTPPORT SERVERHOST SERVERPORT
 */
public class HttpGateway {

    private final HttpServer http;

    private final String serverHost;

    private final int serverPort;

    public HttpGateway( int httpPort, String serverHost, int serverPort ) throws IOException {
        this.serverHost = serverHost;
        this.serverPort = serverPort;
        http = HttpServer.create( new InetSocketAddress( httpPort ), 0 );
        http.createContext( "/", this::forward );
        http.setExecutor( Executors.newCachedThreadPool() );
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop( 0 );
    }

    public static void main( String[] args ) throws IOException {
        new HttpGateway( Integer.parseInt( args[0] ), args[1], Integer.parseInt( args[2] ) ).start();
        System.out.println( "HTTP gateway on port " + args[0] + " for " + args[1] + ':' + args[2] );
    }

    private void forward( HttpExchange exchange ) throws IOException {
        try( Socket socket = new Socket( serverHost, serverPort ) ) {
            byte[] request = exchange.getRequestBody().readAllBytes();
            OutputStream out = socket.getOutputStream();
            out.write( request );
            if( isHttpHandshake( request ) ) {
                out.write( namePacket( exchange.getRemoteAddress().getHostName() ) );
            }
            out.flush();
            byte[] reply = readReply( socket.getInputStream() );
            exchange.getResponseHeaders().set( "Content-Type", "application/konnekter" );
            exchange.sendResponseHeaders( 200, reply.length );
            exchange.getResponseBody().write( reply );
        } catch( IOException e ) {
            exchange.sendResponseHeaders( 502, -1 );
        } finally {
            exchange.close();
        }
    }

    /** The first packet starts with size, session id 0, object number and the flag 0xffff. */
    private static boolean isHttpHandshake( byte[] request ) {
        return request.length >= 12 && readInt( request, 2 ) == 0 && ( request[10] & 0xff ) == 0xff && ( request[11] & 0xff ) == 0xff;
    }

    private static int readInt( byte[] data, int pos ) {
        return ( data[pos] & 0xff ) | ( data[pos + 1] & 0xff ) << 8 | ( data[pos + 2] & 0xff ) << 16 | ( data[pos + 3] & 0xff ) << 24;
    }

    /** One packet with the client name: size word, length, then each character low byte first. */
    private static byte[] namePacket( String name ) {
        int size = 2 + 4 + 2 * name.length();
        byte[] packet = new byte[size];
        packet[0] = (byte)size;
        packet[1] = (byte)( size >> 8 );
        for( int i = 0; i < 4; i++ ) {
            packet[2 + i] = (byte)( name.length() >> ( 8 * i ) );
        }
        for( int i = 0; i < name.length(); i++ ) {
            packet[6 + 2 * i] = (byte)name.charAt( i );
            packet[7 + 2 * i] = (byte)( name.charAt( i ) >> 8 );
        }
        return packet;
    }

    /** Reads packets until one whose size word has the 0x8000 bit clear. */
    private static byte[] readReply( InputStream in ) throws IOException {
        DataInputStream data = new DataInputStream( in );
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        boolean more = true;
        while( more ) {
            byte[] header = new byte[2];
            data.readFully( header );
            int word = ( header[0] & 0xff ) | ( header[1] & 0xff ) << 8;
            more = ( word & 0x8000 ) != 0;
            byte[] body = new byte[( word & 0x7fff ) - 2];
            data.readFully( body );
            reply.write( header );
            reply.write( body );
        }
        return reply.toByteArray();
    }
}
