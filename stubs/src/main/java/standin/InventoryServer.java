/*
 * Stand-in for the inventory server process (the server is the host and is not rebuilt). Started
 * with -Duim.home=HOME, it does what the server's web application start does with the cartridge
 * tools: it calls CartridgeInstallerServletContextListener.contextInitialized, which runs the
 * tasks queued by a deploy or an uninstall that needed an application redeploy (a failure there is
 * reported, and the server still starts). Then it serves the
 * tasks port (ora_uim_tasks_port, 13030 by default) on the local host's address: each request is
 * INVOKE_STATIC_METHOD, the class, the method, its descriptor, the argument count and each
 * argument's type and value; it invokes that static method and answers RETURN, or FAILED when the
 * call fails.
 */
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import oracle.communications.inventory.cartridge.deploy.CartridgeInstallerServletContextListener;

public class InventoryServer {

    public static void main(String[] args) throws IOException {
        try {
            new CartridgeInstallerServletContextListener().contextInitialized(null);
        } catch (RuntimeException e) {
            // As a container does, a failing listener is reported and the server still starts.
            e.printStackTrace();
        }
        ServerSocket server = new ServerSocket(Integer.getInteger("ora_uim_tasks_port", 13030), 50,
                InetAddress.getLocalHost());
        System.err.println("inventory server stand-in listening on " + server.getLocalSocketAddress());
        while (true) {
            Socket socket = server.accept();
            try {
                serve(socket);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                socket.close();
            }
        }
    }

    private static void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        String answer = "FAILED";
        try {
            String command = in.readUTF();
            String className = in.readUTF();
            String methodName = in.readUTF();
            String descriptor = in.readUTF();
            int count = in.readInt();
            Class<?>[] types = new Class<?>[count];
            Object[] values = new Object[count];
            for (int i = 0; i < count; i++) {
                String type = in.readUTF();
                if (!type.equals("Z")) {
                    throw new IOException("unsupported argument type " + type);
                }
                types[i] = boolean.class;
                values[i] = in.readBoolean();
            }
            if (!command.equals("INVOKE_STATIC_METHOD")) {
                throw new IOException("unknown command " + command);
            }
            System.err.println("invoking " + className + "." + methodName + descriptor);
            Object result = Class.forName(className).getMethod(methodName, types).invoke(null, values);
            System.err.println("returned " + result);
            answer = "RETURN";
        } catch (Exception e) {
            e.printStackTrace();
        }
        out.writeUTF(answer);
        out.flush();
    }
}
