/*
 * Builds a map from one tagged string and places it on the main canvas. loadMap reads the header,
 * creates image layers, fills their cells from a ';'-separated array of "layer:tile" lists, sets
 * the canvas map size, then loads icon sprites and neighbour lists for cells. Type '1' maps are
 * plain grids added to the canvas's layer manager. Any other type is isometric and gets a pair of
 * grids per layer in the map view, and each cell records the pixel position of its top animated
 * tile. getTilePosition reads those positions back, and clearCells drops the cell table.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/*@ Language: English
 * 描述：地图类
 */
public final class TileMap
{

  /*@ Language: Chinese
   * /** @link 格子的横纵高度
   */
  public int tileWidth;
  /**
   * Tile size in pixels; used for the grids, for cell positions and for the map size.
   */
  public int tileHeight;

  /*@ Language: Chinese
   * /** @link 分层
   */
  public int maxLayer;

  /*@ Language: Chinese
   * /** @link 地图每一个格子的属性
   */
  public MapCell[][] cells;

  /*@ Language: Chinese
   * /** @link 是否是等距
   */
  public boolean isometric;

  /*@ Language: Chinese
   * /** @link 栅格中心的格子
   */
  private int centerIndex;

  /**
   * The cell table, isometric flag and centre index are assigned only in the isometric branch, but
   * the neighbour loading at the end reads the cell table for every map type.
   */
  public final void loadMap(String mapData) throws GameException
  {
    TagParser p = new TagParser(mapData);
    int layers = Integer.parseInt(p.getAttribute("num"));
    char type = p.getAttribute("t").charAt(0);
    int cols = Integer.parseInt(p.getAttribute("cols"));
    int rows = Integer.parseInt(p.getAttribute("rows"));
    tileWidth = Integer.parseInt(p.getAttribute("tileW"));
    tileHeight = Integer.parseInt(p.getAttribute("tileH"));
    maxLayer = Integer.parseInt(p.getAttribute("maxLayer"));

    int cursor = 0;

    MainCanvas canvas = Game.getInstance().gameScreen;

    if (type == '1')
    {
      //  创建图块池
      for (cursor = 0; cursor < layers; ++cursor)
      {
        canvas.addLayer(new GridLayer(cols, rows,
            ImageLoader.loadImage(p.getAttribute("img")), tileWidth, tileHeight));
      }

      // Array entries are row-major: entry y * cols + x belongs to column x, row y. Blank entries
      // are skipped, and the layer number indexes the canvas's LayerManager directly.
      Vector arrays = StringUtil.split(p.getTagContent("array"), ";");
      int cellIndex = 0;
      LayerManager layerManager = canvas.layers;
      //  初始化图块
      for (int x = 0; x < cols; ++x)
      {
        for (int y = 0; y < rows; ++y)
        {
          String cell = ( (String) arrays.elementAt(y * cols + x)).trim();
          if (cell.equals("")) continue;

          Vector tiles = StringUtil.split(cell, ",");
          for (int i = 0; i < tiles.size(); ++i)
          {
            Vector tile = StringUtil.split( (String) tiles.elementAt(i), ":");

            ( (GridLayer) layerManager.
             getLayerAt(Integer.parseInt( (String) tile.elementAt(0)))).
                setCell(y, x, Integer.parseInt( (String) tile.elementAt(1)));
          }
        }
      }
    }
    else //  等轴测式地图
    {
      cursor = 0;
      // Both grids of each pair are sized from the larger dimension. An even size marks the map as
      // isometric, and the centre is half that size rounded down: 10 gives 5, 9 gives 4.
      int max = cols > rows ? cols : rows;
      isometric = max % 2 == 0 ? true : false;
      if (isometric)
      {
        this.centerIndex = max / 2;
      }
      else
      {
        this.centerIndex = (max - 1) / 2;
      }

      cells = new MapCell[cols][rows];

      for (cursor = 0; cursor < layers; ++cursor)
      {
        String img = p.getAttribute("img");
        int layer = Integer.parseInt(p.getAttribute("l"));
        boolean isFloor = "1".equals(p.getAttribute("isfloor")) ? true : false;
        // For an even size, the first grid is size by size-1 and shifted down half a tile, and the
        // second is size-1 by size and shifted right half a tile. For an odd size they are size by
        // size, and size-1 square shifted half a tile both ways.
        int width = isometric ? max : max;
        int height = isometric ? max - 1 : max;
        AnimatedTileGrid a = new AnimatedTileGrid(width, height,
                                                  ImageLoader.loadImage(img),
                                                  tileWidth, tileHeight,
                                                  maxLayer - layer, isFloor);
        // Grids are added in pairs, so layer k's first grid is at index 2k and its shifted grid at
        // 2k + 1. getLayer below depends on this order.
        canvas.mapView.addLayer(a);
        a.move(0, isometric ? tileHeight / 2 : 0);

        width = isometric ? max - 1 : max - 1;
        height = isometric ? max : max - 1;
        a = new AnimatedTileGrid(width, height, ImageLoader.loadImage(img), tileWidth, tileHeight,
                                 maxLayer - layer, isFloor);
        a.move(isometric ? tileWidth / 2 : tileWidth / 2, isometric ? 0 : tileHeight / 2);
        canvas.mapView.addLayer(a);
      }

      Vector arrays = StringUtil.split(p.getTagContent("array"), ";");
      for (int a = 0; a < cols; ++a)
      {
        for (int b = 0; b < rows; ++b)
        {
          String cell = ( (String) arrays.elementAt(b * cols + a)).trim();
          if (cell.equals("")) continue;

          Vector tiles = StringUtil.split(cell, ",");
          for (int i = 0; i < tiles.size(); ++i)
          {
            Vector tile = StringUtil.split( (String) tiles.elementAt(i), ":");
            int x = 0;
            int y = 0;
            // even diagonals go to the first grid of a layer pair, odd ones to the shifted second grid
            if ( (a + b) % 2 == 0)
            {
              // Example with size 10 (centre 5): a = 3, b = 1 has an even sum, so x = 2 and y = 5
              // - 1 - 1 = 3. For a = 2, b = 1, the odd branch gives x = 1 and y = 5 + 0 - 1 = 4.
              x = (a + b) / 2;
              y = isometric ? centerIndex - 1 - (a - b) / 2 : centerIndex - (a - b) / 2;
            }
            else
            {
              x = (a + b - 1) / 2;
              // An odd a + b means a differs from b, so the divisor 2 * |b - a| is never zero.
              y = centerIndex + (b - a) * Math.abs(b - a + 1) / (2 * Math.abs(b - a)) - 1;
            }
            // Picks grid 2 * layer for even diagonals and grid 2 * layer + 1 for odd ones.
            AnimatedTileGrid grid = canvas.mapView.getLayer(2 *
                Integer.parseInt( (String) tile.elementAt(0)) + (a + b) % 2);
            int offset = layers - grid.offset;

            // A new cell starts with kind -2, so the first animated tile whose rank is at least -2
            // sets its position.
            if (cells[a][b] == null)
            {
              cells[a][b] = new MapCell(1);
              cells[a][b].kind = -2;
            }
            // Among animated tiles, the highest rank wins, and a tie goes to the later one. The
            // stored position is the grid's origin plus x and y whole tiles.
            if (grid.animated && offset >= cells[a][b].kind)
            {
              cells[a][b].kind = offset;
              cells[a][b].scratch[0] = grid.getX() + x*tileWidth;
              cells[a][b].scratch[1] = grid.getY() + y*tileHeight;
            }
            grid.setCell(x, y, Integer.parseInt( (String) tile.elementAt(1)));
          }
        }
      }
    }

    //  设置地图的宽度和高度
    canvas.mapWidth = cols * tileWidth;
    // Adds 5 pixels per layer plus 50: with 20 rows of 16 pixels and maxLayer 4, 320 + 20 + 50 =
    // 390.
    canvas.mapHeight = rows * tileHeight + maxLayer * 5 + 50;

    //  加载地图上的精灵
    layers = Integer.parseInt(p.getAttribute("num"));
    // With no entries, loading stops here and icons and neighbour lists are left unset.
    if (layers <= 0)
      return;
    canvas.mapView.icons = new Sprite[layers];
    canvas.mapView.tiles = new char[layers];
    for (cursor = 0; cursor < layers; ++cursor)
    {
      String img = p.getAttribute("name");
      canvas.mapView.icons[cursor] = new Sprite(ImageLoader.loadImage(img));
      char id = p.getAttribute("type").charAt(0);
      canvas.mapView.tiles[cursor] = id;
    }

    //  设置精灵的位置
    Vector positions = StringUtil.split(p.getTagContent("pos"), ";");
    // Each entry reads "x,y:a,b,c:..." and stores the triples after the first part as that cell's
    // neighbour list. The cell must already exist in the cell table.
    for (cursor = 0; cursor < positions.size(); ++cursor)
    {
      Vector point = StringUtil.split( (String) positions.elementAt(cursor), ":");
      Vector cell = StringUtil.split( (String) point.elementAt(0), ",");
      int x = Integer.parseInt( (String) cell.elementAt(0));
      int y = Integer.parseInt( (String) cell.elementAt(1));
      MapCell mapCell = cells[x][y];
      mapCell.neighbors = new int[point.size() - 1][3];
      for (int j = 1; j < point.size(); ++j)
      {
        Vector coord = StringUtil.split( (String) point.elementAt(j), ",");
        int[] t = new int[3];
        t[0] = Integer.parseInt( (String) coord.elementAt(0));
        t[1] = Integer.parseInt( (String) coord.elementAt(1));
        t[2] = Integer.parseInt( (String) coord.elementAt(2));
        mapCell.neighbors[j - 1] = t;
      }
    }
  }

  /*@ Language: Chinese
   * /** @link 获取格子在地图上的坐标位置
   */
  public final int[] getTilePosition(final int x, final int y)
  {
    int[] pos = new int[2];

    // Out-of-range coordinates give (-1, -1). In range, the cell must have been created by
    // loadMap, or reading its position fails.
    if (x < 0 || y < 0 || x > cells.length - 1 || y > cells[0].length - 1)
    {
      pos[0] = pos[1] = -1;
      return pos;
    }

    pos[0] = cells[x][y].scratch[0];
    pos[1] = cells[x][y].scratch[1];

    return pos;
  }

  /*@ Language: Chinese
   * /** @link 销毁格子缓存信息
   */
  public final void clearCells()
  {
    // After this, getTilePosition and neighbour lookups need a new loadMap.
    cells = null;
  }
}
