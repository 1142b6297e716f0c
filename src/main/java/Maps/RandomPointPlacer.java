/*
 * Places random marks on a new Map built from an input Map. fillRandom writes ones at uniformly
 * drawn cell indices, and fillRandomUnique writes them only where a score board is zero. The
 * scatter methods draw random index pairs and link them through PointerLinks. Each method builds
 * its result with new Map, writes into that Map's firstRow grid, and turns a flat index into x =
 * index % width and y = index / width. Each method copies the inherited counter into flag on
 * entry, and the count checks and increments apply only while flag is zero.
 */
package Maps;

import java.util.Random;

/*
 * Random point and link placement on a Map
 */

public class RandomPointPlacer extends Ops{
	
	static int sampleRange = 2;
	static int maxPoints = 20;
	static int minDistance = 5;
	static int pointCount = 10;
	
 
    // links random point pairs that lie closer than distance
    static Map scatterPoints(Map in, int num, int distance){
        int flag = counter;
        Map result = new Map(in, decode(""));
        DataGrid AD = result.firstRow();
        float len = AD.length;
        Random r = new Random();
        int store = 0;
        boolean skipCheck = flag != 0;	// a set flag skips the first count check
        while (skipCheck || store < num) {
            skipCheck = false;
            // nextFloat lies in [0, 1), so scaling by len and truncating gives an index from 0 to
            // len-1. For example, len 100 and 0.537 give 53.
            int pos1 = (int) (r.nextFloat() * len);
            int pos2 = (int) (r.nextFloat() * len);
            int dist = distP2Q(pos1, pos2, in.width);
            while (dist < distance) {
                // With width 10, index 53 maps to x = 53 % 10 = 3 and y = 53 / 10 = 5.
                PointerLinks.drawLink(pos1 % in.width, pos1 / in.width, pos2 % in.width, pos2 / in.width, in.width, 1, AD, true);
                if (flag == 0) {
                    store ++;
                    break;
                }
            }
        }
        return result;
    }
 
	static Map scatterPointsWithin(Map in, int num, int range, int distance){
        int flag = counter;
        Map result = new Map(in, decode(""));
        DataGrid AD = result.firstRow();
        float len = AD.length;
        Random r = new Random();
        int store = 0;
        boolean skipCheck = flag != 0;	// a set flag skips the first count check
        while (skipCheck || store < num) {
            skipCheck = false;
            int pos1 = (int) (r.nextFloat() * len);
            int pos2 = (int) (r.nextFloat() * len);
            int dist = distP2Q(pos1, pos2, in.width);
            int limit = distance;
            // The first test compares distP2Q with distance. After linkLength is measured, limit
            // switches to range, and a link is drawn and counted only when the measured length
            // equals range exactly.
            while (dist < limit) {
                int x1 = pos1 % in.width;
                int y1 = pos1 / in.width;
                int x2 = pos2 % in.width;
                int y2 = pos2 / in.width;
                dist = PointerLinks.linkLength(x1, y1, x2, y2, in.width, 1, AD);
                limit = range;
                if (flag == 0) {
                    if(dist == limit){
                        PointerLinks.drawLink(x1, y1, x2, y2, in.width, 1, AD, true);
                        store ++;
                    }
                    break;
                }
            }
        }
        return result;
    }

	static Map scatterPointsPair(Map in, Map pair, int num, int range, int distance){
        int flag = counter;
        Map result = new Map(in, decode(""));
        DataGrid AD = result.firstRow();
        DataGrid pAD = pair.firstRow();
        float len = AD.length;
        Random r = new Random();
        int store = 0;
        boolean skipCheck = flag != 0;	// a set flag skips the first count check
        while (skipCheck || store < num) {
            skipCheck = false;
            int pos1 = (int) (r.nextFloat() * len);
            int pos2 = (int) (r.nextFloat() * len);
            int dist = distP2Q(pos1, pos2, in.width);
            int limit = distance;
            while (dist < limit) {
                int x1 = pos1 % in.width;
                int y1 = pos1 / in.width;
                int x2 = pos2 % in.width;
                int y2 = pos2 / in.width;
                // Length is measured on the pair grid, and a matching link is drawn into both the
                // pair grid and the result grid, so later draws in this call see earlier links in
                // pAD.
                dist = PointerLinks.linkLength(x1, y1, x2, y2, in.width, 1, pAD);
                limit = range;
                if (flag == 0) {
                    if(dist == limit){
                        PointerLinks.drawLink(x1, y1, x2, y2, in.width, 1, pAD, true);
                        PointerLinks.drawLink(x1, y1, x2, y2, in.width, 1, AD, true);
                        store ++;
                    }
                    break;
                }
            }
        }
        return result;
    }

    
    public static Map scatterOr(Map in, int num, int bias, int range, int distance){
 	    // The pair Map is the lt of the mapped input against bias, and the scattered result is
 	    // or-ed back onto in.
 	    return or(in, scatterPointsPair(in, lt(map(in, decode("")), bias), num, range, distance));
    }

	
	static Map fillRandom(Map in, int num){
		int flag = counter;
		Map result = new Map(in, decode(""));	// map for filling
		DataGrid AD = result.firstRow();
		float len = AD.length;
		Random r = new Random();					// random generator
		// Counting down from num-1 to 0 makes num placements. Two draws can hit the same cell, so
		// fewer than num distinct ones may appear.
		for(int point = num-1; flag != 0 || point >= 0; point--){					// for num times
			AD.setValueAt((int)(r.nextFloat()*len), 1);		// place a 1 at a random position
		}
		return result;
	}
	
	static Map fillRandomLessThan(Map in, int bias, int num){
		// The lt of the mapped input against bias becomes the score board, so only positions where
		// that comparison yields zero can receive a one.
		return fillRandomUnique(lt(map(in, decode("")),bias), num);
	}

	
	// places num ones at random positions where the score board is zero
	static Map fillRandomUnique(Map scoreBoard, int num){
		int flag = counter;
		Map result = new Map(scoreBoard, decode(""));
		DataGrid Input = scoreBoard.firstRow();
		DataGrid AD = result.firstRow();
		float len = AD.length;
		Random r = new Random();
		int put =0;
		do{
			int pos = (int)(r.nextFloat()*len);
			// Input is never updated, so a zero position can be drawn again and count twice toward
			// num. Because the loop is a do-while, one attempt is made even when num is 0.
			if(Input.getValueAt(pos)==0){
				AD.setValueAt(pos, 1);
				put++;
			}
		}while(flag == 0 && put < num);
		return result;
	}

	// XORs each character with a repeating five-value key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		int index = 0;
		do {
			int key;
			// The five keys repeat by index, as in the other decode routines, but with this file's
			// own values.
			switch (index % 5) {
				case 0:
					key = 27;
					break;
				case 1:
					key = 104;
					break;
				case 2:
					key = 14;
					break;
				case 3:
					key = 120;
					break;
				default:
					key = 52;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < length);
		return new String(chars);
	}
}
