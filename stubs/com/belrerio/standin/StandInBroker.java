/*
 * Stand-in for the vendor's MQTT broker, which the app's chat and device commands go through
 * (utils/MqttHelper) and which can't be had here. It is not that broker: it hands on to Moquette,
 * a plain MQTT 3.1.1 broker, holding sessions in memory, with nothing sent anywhere else. It lets in
 * a client whose user name and password are a user id and session that the server stand-in's data
 * folder (mema.standin.data, as it is when the client connects) gives in a sign-in answer, lets it
 * read the private topics chat/user/X and device/X only for X = its user name, and lets it command
 * only its own device (device/X). StandInServer starts it on the address it listens on itself,
 * port 1883, which the JVM hosts file gives the broker's host name (Constant.mqttServer); see the
 * README.
 */
package com.belrerio.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthorizatorPolicy;
import io.moquette.broker.subscriptions.Topic;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

final class StandInBroker {
    /** The answers in the data folder that give a user a session: sign-in, third-party sign-in, registration. */
    private static final String[] SIGN_IN = {"password/sso/v101/mobilelogin.json",
            "password/sso/v101/thirParty/login.json", "password/reg/v101/mobile.json"};

    private StandInBroker() {
    }

    static void start(InetAddress local) throws IOException {
        Properties p = new Properties();
        p.setProperty("host", local.getHostAddress());
        p.setProperty("port", "1883");
        p.setProperty("allow_anonymous", "false");
        p.setProperty("persistence_enabled", "false");
        // Moquette would otherwise report itself to its makers over the network
        p.setProperty("telemetry_enabled", "false");
        new Server().startServer(new MemoryConfig(p), null, null, StandInBroker::signedIn, new IAuthorizatorPolicy() {
            @Override
            public boolean canWrite(Topic topic, String user, String client) {
                return !othersUnder(topic.toString().split("/"), user, "device");
            }

            @Override
            public boolean canRead(Topic topic, String user, String client) {
                String[] filter = topic.toString().split("/");
                return !othersUnder(filter, user, "chat", "user") && !othersUnder(filter, user, "device");
            }
        });
    }

    /** Whether the data folder, as it is now, gives this user id this session in a sign-in answer. */
    private static boolean signedIn(String client, String user, byte[] password) {
        File data = new File(System.getProperty("mema.standin.data"));
        for (String path : SIGN_IN) {
            File answer = new File(data, path);
            try {
                if (password != null && answer.isFile()) {
                    JsonObject a = JsonParser.parseString(Files.readString(answer.toPath())).getAsJsonObject();
                    if (a.get("userId").getAsString().equals(user)
                            && a.get("session").getAsString().equals(new String(password, StandardCharsets.UTF_8))) {
                        return true;
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return false;
    }

    /** Whether the topic filter, in levels, takes in a topic prefix/X (prefix in levels) for an X other than user. */
    private static boolean othersUnder(String[] filter, String user, String... prefix) {
        for (int i = 0; i < filter.length; i++) {
            if (filter[i].equals("#")) {
                return true;
            }
            if (i == prefix.length) {
                // prefix/X itself, or prefix/X/# which takes it in too
                boolean ends = filter.length == i + 1 || filter.length == i + 2 && filter[i + 1].equals("#");
                return ends && (filter[i].equals("+") || !filter[i].equals(user));
            }
            if (!filter[i].equals("+") && !filter[i].equals(prefix[i])) {
                return false;
            }
        }
        return false;
    }
}
