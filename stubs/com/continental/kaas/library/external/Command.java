/* Stand-in for the KaaS SDK: only what RCTKeyKaaSModule calls. */
package com.continental.kaas.library.external;

public enum Command {
    UNLOCK, LOCK, DISABLE_IMMOBILIZER, ENABLE_IMMOBILIZER, UNLOCK_AND_DISABLE_IMMOBILIZER, RELEASE_TRUNK,
    FLASH_LIGHT, SOUND_HORN, START_REMOTE_ENGINE, STOP_REMOTE_ENGINE, START_PANIC, STOP_PANIC
}
