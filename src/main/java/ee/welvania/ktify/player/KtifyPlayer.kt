package ee.welvania.ktify.player

import ee.welvania.ktify.Ktify

/**
 * Holds the client for the player endpoints; this version makes no player calls.
 */
class KtifyPlayer(private val ktify: Ktify)
