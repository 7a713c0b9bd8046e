// Stand-in for the player's HTML5 media provider script html5_provider_mobile.js (the maker's file is not included; blank).
