// Stand-in for the player's core script jwplayer.js (the maker's file is not included; blank).
