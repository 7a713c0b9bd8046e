// Stand-in for the player's mobile browser workarounds script mobile_workarounds.js (the maker's file is not included; blank).
