// Starts the stand-in server with the plug-in jars given and reads console lines from standard input:
// console commands, or the host words join, quit, as, perm, money and stop.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class Main {
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        for (String jar : args) {
            server.load(new File(jar));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            server.run(line);
            if (line.trim().equalsIgnoreCase("stop")) {
                return;
            }
        }
        server.stop();
    }
}
