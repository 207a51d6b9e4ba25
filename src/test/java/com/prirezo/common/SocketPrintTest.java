package com.prirezo.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class SocketPrintTest {

    /** A printer that reads the whole message, then closes. */
    private static CompletableFuture<byte[]> answeringPrinter(ServerSocket server) {
        return CompletableFuture.supplyAsync(() -> {
            try (Socket socket = server.accept()) {
                return socket.getInputStream().readAllBytes();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static SocketPrint printer(ServerSocket server, String message) {
        SocketPrint socketPrint = new SocketPrint();
        socketPrint.setHostName("127.0.0.1");
        socketPrint.setPort(server.getLocalPort());
        socketPrint.setConnectTimeoutMilliseconds(1500);
        socketPrint.setReadWriteTimeoutMilliseconds(1500);
        socketPrint.setMessage(message);
        return socketPrint;
    }

    @Test
    void sendsTheMessageToThePrinter() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            CompletableFuture<byte[]> received = answeringPrinter(server);
            printer(server, "^XA^FDLabel^FS^XZ").sendMessage();
            assertArrayEquals("^XA^FDLabel^FS^XZ".getBytes(), received.get());
        }
    }

    @Test
    void aSilentPrinterTimesOutAndTheThreadCanSendAgain() throws Exception {
        try (ServerSocket silent = new ServerSocket(0); ServerSocket answering = new ServerSocket(0)) {
            long start = System.currentTimeMillis();
            assertThrows(IOException.class, () -> printer(silent, "first").sendMessage());
            long elapsed = System.currentTimeMillis() - start;
            assertTrue(elapsed >= 1400 && elapsed < 5000, "timed out after " + elapsed + " ms");

            CompletableFuture<byte[]> received = answeringPrinter(answering);
            printer(answering, "second").sendMessage();
            assertArrayEquals("second".getBytes(), received.get());
        }
    }
}
