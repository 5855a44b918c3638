package cn.jiguang.service;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

// Stand-in for the push socket layer keyed by session id: a plain TCP socket per session. Negative returns are errors.
public class Protocol {
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final Map<Long, Socket> sockets = new HashMap<Long, Socket>();

    // 0 when connected to host:port, -1 when not
    public static int InitPush(long sessionId, String host, int port) {
        close(sessionId);
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            return -1;
        }
        synchronized (sockets) {
            sockets.put(sessionId, socket);
        }
        return 0;
    }

    // bytes sent; -991 means the data was not sent
    public static int SendData(long sessionId, byte[] data, int timeout) {
        try {
            socket(sessionId).getOutputStream().write(data);
            return data.length;
        } catch (IOException e) {
            return -991;
        }
    }

    // bytes read within timeoutSeconds (0 waits until the server answers or closes); <= 0 is an error
    public static int RecvPush(long sessionId, byte[] buf, int timeoutSeconds) {
        try {
            Socket socket = socket(sessionId);
            socket.setSoTimeout(timeoutSeconds * 1000);
            return socket.getInputStream().read(buf);
        } catch (IOException e) {
            return -1;
        }
    }

    // 0 with the reply in respBuf; -1 when the request was not sent or no reply came
    public static int LogPush(long sessionId, byte[] respBuf, byte[] request, int timeout) {
        return SendData(sessionId, request, timeout) > 0 && RecvPush(sessionId, respBuf, timeout) > 0 ? 0 : -1;
    }

    private static Socket socket(long sessionId) throws IOException {
        synchronized (sockets) {
            Socket socket = sockets.get(sessionId);
            if (socket == null) {
                throw new IOException("no connection for session " + sessionId);
            }
            return socket;
        }
    }

    private static void close(long sessionId) {
        Socket socket;
        synchronized (sockets) {
            socket = sockets.remove(sessionId);
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
