package unnamed;

/**
 * A load manager for all levels and areas available.
 */
public final class LevelProgress
{
    /**
     * Loaded XML data for every area.
     */
    private static XmlNode[] areas;

    /**
     * Index of current area.
     */
    int areaIndex = 0;

    /**
     * Index of current level.
     */
    int levelIndex = 0;

    /**
     * The first instance loads the file; the static methods below need an instance to have been
     * built first.
     */
    public LevelProgress()
    {
        // load levels
        if (areas == null)
        {
            final XmlParser resLoader = new XmlParser();
            final XmlNode doc = resLoader.parse(PakStream.open("levels.cfg"), true);
            areas = doc.getChildren("area");
        }
    }

    /**
     * Get the number of Area.
     * @return
     */
    public static int getAreaCount()
    {
        return areas.length;
    }

    /**
     * Get the number of level for the given Area.
     * @return Number of level
     */
    public static int getLevelCount(final int area)
    {
        return areas[area].getChildren("level").length;
    }

    /**
     * To change the area.
     * @param index Index of the new area
     */
    public final void selectArea(final int index)
    {
        // Out-of-range indices are ignored; negative indices are not checked.
        if (areaIndex == areas.length || index >= areas.length)
        {
            return;
        }
        areaIndex = index;
        levelIndex = 0;
    }

    /**
     * Switch to the next level.
     * @return <code>true</code> if the current level is the last of the current area
     */
    public final boolean advanceLevel()
    {
        // Returns true at the last level, and levelIndex is then left unchanged.
        if (levelIndex >= getLevelCount(areaIndex) - 1)
        {
            // no more level, EOA
            return true;
        }
        ++levelIndex;
        return false;
    }

    /**
     * Switch to the next area.
     * @return always <code>false</code>
     */
    public final boolean advanceArea()
    {
        // end of area by now, treatment
        if (++areaIndex == areas.length)
        {
            // end of game
            return false;
        }

        selectArea(areaIndex);
        return false;
    }

    /**
     * Get the current area name.
     * @return Name of the current area
     */
    public final String getCurrentAreaName()
    {
        return getAreaName(areaIndex);
    }

    /**
     * Get the area name.
     * @return Name of the area
     */
    public static String getAreaName(final int areaIndex)
    {
        return areas[areaIndex].getAttribute("name");
    }

    /**
     * Get the level name.
     * @return Name of the level
     */
    public final String getLevelName()
    {
        final XmlNode[] levels = areas[areaIndex].getChildren("level");
        return levels[levelIndex].getAttribute("name");
    }

    /**
     * Get the level source.
     * @return Level source
     */
    public final String getLevelSrc()
    {
        final XmlNode[] levels = areas[areaIndex].getChildren("level");
        return levels[levelIndex].getAttribute("src");
    }

    /**
     * Return SOUND for this level.
     * @return the SOUND node to play during the level.
     */
    public final XmlNode getLevelSound()
    {
        final XmlNode[] levels = areas[areaIndex].getChildren("level");
        final XmlNode[] sounds = levels[levelIndex].getChildren("sound");
        // Only the first sound child is used; null means the level has no sound.
        if (sounds.length == 0)
        {
            return null;
        }
        return sounds[0];
    }
}
