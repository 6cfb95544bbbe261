/*
 * Server-side entry point: loads the guard configuration, registers the login networking that
 * queries clients, and logs a startup summary. Other code reaches the configuration through
 * getConfig, which loads it lazily if onInitialize has not run yet.
 */
package com.fenvitra.zhuntersclientmodguard;

import com.fenvitra.zhuntersclientmodguard.config.GuardConfig;
import com.fenvitra.zhuntersclientmodguard.network.GuardNetworking;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ZHuntersClientModGuard implements ModInitializer {
    public static final String MOD_ID = "zhunters_client_mod_guard";
    public static final Logger LOGGER = LoggerFactory.getLogger("zHunters Client Mod Guard");

    /**
     * Shared by every caller of getConfig; stays null until onInitialize or the first getConfig
     * call sets it.
     */
    private static GuardConfig config;

    @Override
    public void onInitialize() {
        config = GuardConfig.load();
        GuardNetworking.register();

        // blockedModIds is never null here, since load either sanitizes the parsed file or returns
        // defaults.
        LOGGER.info(
                "zHunters Client Mod Guard carregado. Dedicated={}, Singleplayer={}, IDs bloqueados={}",
                config.enforceOnDedicatedServers,
                config.enforceOnSingleplayer,
                config.blockedModIds.size()
        );
    }

    public static GuardConfig getConfig() {
        if (config == null) {
            config = GuardConfig.load();
        }
        return config;
    }
}
