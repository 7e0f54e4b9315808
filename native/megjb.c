/* the And-Game library megjb, empty: JellyApplication only loads it */
