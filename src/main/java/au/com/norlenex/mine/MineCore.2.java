package au.com.norlenex.mine;

import au.com.norlenex.mine.framework.AndroidGLGame;
import au.com.norlenex.mine.types.Tile;
import com.ixrilia.zc.event.IButtonListener;

public class MineCore
    extends AndroidGLGame
    implements IButtonListener {
    private static final double[] CHANCE_OF_ORE               = {0.85, 0.88, 0.9, 0.83, 0.9};
    private static final double[] CHANCE_OF_SAME              = {0.57, 0.59, 0.62, 0.57, 0.62};
    private static final double[] CHANCE_OF_ROCK              = {0.94, 0.9, 0.87, 1.0, 0.87};
    private static final double[] CHANCE_OF_PIT_AT_THIS_LEVEL = {0.7, 0.6, 0.5, 1.0, 0.5};
    GameSettings               gameSettings;
    private Tile[][]           grid;
    private int                difficulty   = 1;
    

    private void createMap(int mapSize) {
        // Indexed [depth][column], with 50 columns per row. Rows 0 to 3 are a fixed surface layout
        // and everything below is random.
        grid = new Tile[mapSize][50];
        // Starts at 11, which the run rule never copies, so the first random tile is always rolled
        // fresh. It is not reset per row, so column 1 compares against the border tile at column
        // 0.
        int lastTile = 11;
        for (int mapPos = 0; mapPos < grid.length; mapPos++) {
            for (int gridTile = 0; gridTile < grid[mapPos].length; gridTile++) {
                grid[mapPos][gridTile] = new Tile(gridTile, mapPos);
                if (mapPos < 1) {
                    grid[mapPos][gridTile].setType(1, grid);
                }
                else if (mapPos==1){
                    if (gridTile >= 24){
                        grid[mapPos][gridTile].setType(2,grid);
                    }else{
                        grid[mapPos][gridTile].setType(1, grid);
                    }
                }
                else if (mapPos==2){
                    if (gridTile == grid[0].length-1){
                        grid[mapPos][gridTile].setType(10,grid);
                    }else if (gridTile == 23){
                        grid[mapPos][gridTile].setType(2,grid);
                    }else if (gridTile < 23){
                        grid[mapPos][gridTile].setType(1,grid);
                    }else{
                        grid[mapPos][gridTile].setType(11, getToughnessForDepth(3),grid);
                    }
                }                
                else if (mapPos==3){
                    if (gridTile == grid[0].length-1){
                        grid[mapPos][gridTile].setType(10,grid);
                    }else if (gridTile < 23){
                        grid[mapPos][gridTile].setType(2,grid);
                    }else{
                        grid[mapPos][gridTile].setType(11, getToughnessForDepth(3),grid);
                    }
                }
                else if (((gridTile == (grid[mapPos].length - 1)) || gridTile == 0)
                         || mapPos == grid.length - 1) {
                    grid[mapPos][gridTile].setType(10,grid);

                }

                else {
                    // Sometimes continue a run of the previous tile type
                    if (11 != lastTile &&
                            47 != lastTile &&
                            48 != lastTile &&
                            Math.random() > CHANCE_OF_SAME[difficulty]) {   
                        grid[mapPos][gridTile].setType(lastTile,grid);                        
                    } else {
                        // Every chance array is indexed by difficulty, so difficulty must stay
                        // within 0..4.
                        if (Math.random() > CHANCE_OF_ORE[difficulty]) {
                            grid[mapPos][gridTile].setType(pickOreBasedOnDepth(mapPos),grid);
                        }
                        else if (Math.random() > CHANCE_OF_ROCK[difficulty]) {
                            grid[mapPos][gridTile].setType(10,grid);
                        }
                        else{
                            if (gameSettings.getCondition() == 4){
                                grid[mapPos][gridTile].setType(46, grid);                                                                
                            }else{
                                grid[mapPos][gridTile].setType(11, getToughnessForDepth(mapPos),grid);
                            }
                        }                        
                    }
                }
                
             
                lastTile = grid[mapPos][gridTile].getType();
            }

        }
        // Pits start at depth 20, so they only appear if mapSize is over 20. They overwrite
        // whatever was generated, ore included.
        for (int x = 20; x < grid.length; x++) {
            if (Math.random() > CHANCE_OF_PIT_AT_THIS_LEVEL[difficulty]) {
                int xLoc = (int) (Math.random() * grid[0].length);
                // xLoc can be 1..47, which keeps pits off both border columns.
                if (xLoc > 0 && xLoc < grid[0].length - 2) {
                    int size = (int) (Math.random() * 6 + 3);
                    // Pit depth is 3..8 rows, cut short so the bottom border row is never
                    // replaced.
                    for (int i = 0; i < size && x + i < grid.length - 1; i++) {
                        grid[x + i][xLoc].setType(3,grid);
                    }

                }
            }
        }

    }

    private int pickOreBasedOnDepth(int mapPos) {
        // In mode 1 these are two separate 1.5% rolls, so 48 comes up slightly less often than 47.
        if (gameSettings.getMode() == 1){
            if (Math.random() > 0.985){
                return 47;
            }
            if (Math.random() > 0.985){
                return 48;
            }
        }
        else if(gameSettings.getTargetType() == 47){
            if(Math.random() > 0.93){
                return 47;
            }
        }
        // Uniform over [0, mapPos), so deeper rows reach higher tiers. For example, 52 needs
        // mapPos above 300, and at depth 20 or less this always returns 46.
        double random = (Math.random()* mapPos);
        
        if(random > 300)  {
            return 52;            
        }
        if(random > 250)  {
            if (Math.random() > 0.5){
                return 41;
            }else{
                return 49;
            }
        }
        if(random > 225)  {
            return 35;
        }
        if(random > 200)  {
            return 36;            
        }
        if(random > 175)  {
            return 45;
        }
        if(random > 150)  {
            return 37;
        }
        if(random > 125)  {
            return 44;
        }
        if(random > 100)  {
            return 38;
        }
        if(random > 80)  {
            return 39;
        }
        if(random > 60)  {
            return 42;
        }
        if(random > 40)  {
            return 43;
        }
        if(random > 20)  {
            return 40;            
        }
        
        return 46;
    }

    private long mLastTime;
    private int  mMode;
    private long mPausedTime   = 0;

    public void pause() {
        if (mMode == 4) {
            setState(2);
        }
    }

    public void setState(int mode) {
        mMode = mode;
    }

    public void unpause() {
        // Move the real time clock up to now
            long now = System.currentTimeMillis();
            mPausedTime += (now - mLastTime);
            // Set 100 ms ahead of the current time.
            mLastTime = System.currentTimeMillis() + 100;
        setState(4);
    }


}
