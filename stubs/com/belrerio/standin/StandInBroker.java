/*
 * Stand-in for the vendor's MQTT broker, which the app's chat and device commands go through
 * (utils/MqttHelper) and which can't be had here. It is not that broker: it hands on to Moquette,
 * a plain MQTT 3.1.1 broker, holding sessions in memory, with no accounts and nothing sent
 * anywhere else. StandInServer starts it on the address it listens on itself, port 1883, which the
 * JVM hosts file gives the broker's host name (Constant.mqttServer); see the README.
 */
package com.belrerio.standin;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;

final class StandInBroker {
    private StandInBroker() {
    }

    static void start(InetAddress local) throws IOException {
        Properties p = new Properties();
        p.setProperty("host", local.getHostAddress());
        p.setProperty("port", "1883");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        // Moquette would otherwise report itself to its makers over the network
        p.setProperty("telemetry_enabled", "false");
        new Server().startServer(new MemoryConfig(p));
    }
}
