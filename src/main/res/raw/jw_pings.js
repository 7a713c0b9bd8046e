// Stand-in for the player's pings script jw_pings.js (the maker's file is not included; blank).
