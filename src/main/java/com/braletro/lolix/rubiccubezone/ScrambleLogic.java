/*
 * Generates random scramble strings for the puzzle named by the caller. Cube puzzles share one
 * loop that draws moves from a table of Item objects. Picking a face blocks it, and only faces on
 * the other axes are allowed again. Skewb, Pyraminx, Megaminx and Square-1 each have their own
 * generator. The cube loop appends to the scramble field, so get_scramble clears it first; the
 * other generators build a local string, which then overwrites the field.
 */
package com.braletro.lolix.rubiccubezone;

import java.util.HashMap;
import java.util.Random;

public class ScrambleLogic
{
    private String direction;
    /**
     * Buffer that the cube loop appends to; it keeps the last scramble until get_scramble resets
     * it.
     */
    private String scramble = "";
    /**
     * Shared generator for skewb and megaminx, seeded from the clock when the class loads.
     */
    static Random random = new Random(System.nanoTime());


    /**
     * Resets the buffer so a cube scramble does not begin with the previous call's moves; calling
     * Scramble directly skips this reset.
     */
    public String get_scramble( String type_of_cube )
    {
        scramble = "";

        return Scramble( type_of_cube );
    }

    /**
     * Picks a move table and a turn count for the puzzle, then emits that many moves. Any name
     * that no case matches falls to default and gets a 25-move scramble on six faces.
     */
    public String Scramble( String puzzle) {

        HashMap<String, Item> faces = new HashMap<String, Item>();
        int turns;
        String[] face_index;

        switch( puzzle )
        {
            case "Skewb":
                scramble = skewb();
                return scramble;

            case "Pyramix":
                scramble = pyraminx();
                return scramble;

            case "Megaminx":
                scramble = megaminx();
                return scramble;

            case "Square-1":
                scramble = square1();
                return scramble;

            case "5x5x5":
            case "5x5x5 BF":
            case "4x4x4 BF":
            case "4x4x4":
                // Both 4x4x4 names start with "4x4x4", so they get 40 turns; both 5x5x5 names get
                // 60.
                if (puzzle.indexOf( "4x4x4" )==0)
                    turns = 40;
                else
                    turns = 60;

                // Each key's enables list holds every face on the two other axes and none on its
                // own axis.
                faces.put("R", new Item(new String[]{"U","u","D","d","F","f","B","b"}));
                faces.put("r", new Item(new String[]{"U","u","D","d","F","f","B","b"}));
                faces.put("L", new Item(new String[]{"U","u","D","d","F","f","B","b"}));
                faces.put("l", new Item(new String[]{"U","u","D","d","F","f","B","b"}));
                faces.put("U", new Item(new String[]{"R","r","L","l","F","f","B","b"}));
                faces.put("u", new Item(new String[]{"R","r","L","l","F","f","B","b"}));
                faces.put("D", new Item(new String[]{"R","r","L","l","F","f","B","b"}));
                faces.put("d", new Item(new String[]{"R","r","L","l","F","f","B","b"}));
                faces.put("F", new Item(new String[]{"R","r","L","l","U","u","D","d"}));
                faces.put("f", new Item(new String[]{"R","r","L","l","U","u","D","d"}));
                faces.put("B", new Item(new String[]{"R","r","L","l","U","u","D","d"}));
                faces.put("b", new Item(new String[]{"R","r","L","l","U","u","D","d"}));

                // Draw pool; every entry must also be a key in faces, or faces.get returns null
                // inside the loop.
                face_index = new String[]{"R","r","L","l","U","u","D","d","F","f","B","b"};

                break;

            case "6x6x6":
            case "7x7x7":

                if (puzzle.indexOf( "6x6x6" )==0)
                    turns = 80;
                else
                    turns = 100;

                faces.put("R", new Item(new String[]{"U","2U","3U","D","2D","3D","F","2F","3F","B","2B","3B"}));
                faces.put("2R", new Item(new String[]{"U","2U","3U","D","2D","3D","F","2F","3F","B","2B","3B"}));
                faces.put("3R", new Item(new String[]{"U","2U","3U","D","2D","3D","F","2F","3F","B","2B","3B"}));
                faces.put("L", new Item(new String[]{"U","2U","3U","D","2D","3D","F","2F","3F","B","2B","3B"}));
                faces.put("2L", new Item(new String[]{"U","2U","3U","D","2D","3D","F","2F","3F","B","2B","3B"}));
                faces.put("3L", new Item(new String[]{"U","2U","3U","D","2D","3D","F","2F","3F","B","2B","3B"}));
                faces.put("U", new Item(new String[]{"R","2R","3R","L","2L","3L","F","2F","3F","B","2B","3B"}));
                faces.put("2U", new Item(new String[]{"R","2R","3R","L","2L","3L","F","2F","3F","B","2B","3B"}));
                faces.put("3U", new Item(new String[]{"R","2R","3R","L","2L","3L","F","2F","3F","B","2B","3B"}));
                faces.put("D", new Item(new String[]{"R","2R","3R","L","2L","3L","F","2F","3F","B","2B","3B"}));
                faces.put("2D", new Item(new String[]{"R","2R","3R","L","2L","3L","F","2F","3F","B","2B","3B"}));
                faces.put("3D", new Item(new String[]{"R","2R","3R","L","2L","3L","F","2F","3F","B","2B","3B"}));
                faces.put("F", new Item(new String[]{"R","2R","3R","L","2L","3L","U","2U","3U","D","2D","3D"}));
                faces.put("2F", new Item(new String[]{"R","2R","3R","L","2L","3L","U","2U","3U","D","2D","3D"}));
                faces.put("3F", new Item(new String[]{"R","2R","3R","L","2L","3L","U","2U","3U","D","2D","3D"}));
                faces.put("B", new Item(new String[]{"R","2R","3R","L","2L","3L","U","2U","3U","D","2D","3D"}));
                faces.put("2B", new Item(new String[]{"R","2R","3R","L","2L","3L","U","2U","3U","D","2D","3D"}));
                faces.put("3B", new Item(new String[]{"R","2R","3R","L","2L","3L","U","2U","3U","D","2D","3D"}));

                face_index = new String[]{"R","2R","3R","L","2L","3L","U","2U","3U","D","2D","3D","F","2F","3F","B","2B","3B"};

                break;
            case "2x2x2":
            case "3x3x3 OH":
            case "3x3x3 FM":
            case "3x3x3 BF":
            case "3x3x3":
            // 2x2x2 and every unrecognised name share this branch.
            default:
                turns = 25;
                faces.put("R", new Item(new String[]{"U","D","F","B"}));
                faces.put("L", new Item(new String[]{"U","D","F","B"}));
                faces.put("U", new Item(new String[]{"R","L","F","B"}));
                faces.put("D", new Item(new String[]{"R","L","F","B"}));
                faces.put("F", new Item(new String[]{"R","L","U","D"}));
                faces.put("B", new Item(new String[]{"R","L","U","D"}));

                face_index = new String[]{"R","L","U","D","F","B"};
                break;
        }

        // Example on 3x3x3: after R then L both are blocked, so only U, D, F or B can follow. A
        // run on one axis never exceeds its face count, and no face repeats back to back.
        for(int i = 0 ; i < turns; i++)
        {
            String face;
            // Ends because the previous move re-enabled the other axes, and every face starts
            // allowed.
            do
            {
                int rand = (int) Math.floor(Math.random()*face_index.length);
                face = face_index[rand];
            }
            while( !faces.get(face).allowed );

            // Blocking comes before re-enabling, and no face lists itself, so the chosen face
            // stays blocked for the next pick.
            faces.get(face).allowed = false;
            for(int f = 0; f < faces.get(face).enables.length; f++)
            {
                String itemWEnables = faces.get(face).enables[f];
                faces.get(itemWEnables).allowed = true;
            }

            // Math.random is below 1, so choice is 0, 1 or 2 and direction is always set.
            int choice = (int) Math.floor(Math.random() * 3);
            switch( choice )
            {
                case 0:
                    direction = "";
                    break;
                case 1:
                    direction = "'";
                    break;
                case 2:
                    direction = "2";
                    break;
            }

            scramble = scramble + face + direction + " ";
        }

        return scramble;

    }
    /**
     * Builds 11 moves from U, L, R and B, each with a prime or no suffix. s1 is the last index and
     * s0 the one before it. Indices are compared mod 3, so U (0) and B (3) count as one group.
     * Example: after U then R, R is barred by s1 and U by s0, so only L or B can come next. The -1
     * starting values never match, because -1 % 3 is -1 in Java.
     */
    public String skewb()
    {

        int len = 11;

        String[] rotations = { "U", "L", "R", "B" }, suffixes = { "'", "" };
        int s0 = -1, s1 = -1;
        String scramble = "";

        while( len > 0 )
        {
            int r = random.nextInt(rotations.length);
            if( r % 3 != s1 % 3 && r != s0 )
            {
                scramble += rotations[r] + suffixes[random.nextInt(suffixes.length)] + " ";
                len--;
                s0 = s1;
                s1 = r;
            }
        }

        return scramble;
    }

    /**
     * Writes 7 lines, each with 10 moves that alternate R and D with ++ or --, then U or U' and a
     * newline. Since 10 is even, every line starts with R.
     */
    public String megaminx()
    {
        String moves[] = { "R", "D" }, suffixes[] = { "++", "--" };

        int m, face = 0; // 0 = R, 1 = D

        String scramble = "";

        for( int i = 0; i < 7; i++ )
        {
            for( int j = 10; j > 0; j-- )
            {
                m = random.nextInt( 2 );
                scramble += moves[face] + suffixes[m] + " ";
                face = 1 - face;
            }
            scramble += "U" + new String[]{ "", "'" }[random.nextInt( 2 )] + " \n";
        }
        return scramble;
    }

    /**
     * Fills 15 slots. Tip moves go at the end, filled backwards, and face moves fill every slot
     * before them. Example: if u and r are picked, u lands in slot 14 and r in slot 13, and face
     * moves take slots 0 to 12. The StringBuilder joins the slots in array order.
     */
    public String pyraminx(){

        String vertexMoves[] = {"l","r","b","u"}, mainMoves[] = {"L","R","B","U"};
        int slice = -1;
        int vMovesCount = 0;
        Random rand = new Random();
        String[] scramble = new String[15]; //empty arrays initialized with nulls

        //определить вершины, которые будут смешаны

        for (int vInd = vertexMoves.length - 1; vInd >= 0; vInd--){
            if (rand.nextBoolean()){
                scramble[scramble.length-1 - vMovesCount] = vertexMoves[vInd];
                scramble[scramble.length-1 - vMovesCount] += getRandDirection();
                vMovesCount++;
            }
        }

        /*
        если последовательность вершин пустая, то добавляем 1 вершину случайного вида и направления
         */
        if (vMovesCount == 0){ //убедиться что в массиве только nulls
            scramble[scramble.length-1] = vertexMoves[rand.nextInt(vertexMoves.length)];
            scramble[scramble.length-1] += getRandDirection();
            vMovesCount++;
        }

		/*
		добавляем случайные повороты слоев, убеждаемся, что в строке не подряд о дному ходу/часте хода
		 */

        int sliceInd;
        for (int s = 0; s < 15-vMovesCount; s++){ //не перезаписываем вершины
            // slice holds the previous face index, so the same face never comes twice in a row; -1
            // lets the first draw take any face.
            do {
                sliceInd = rand.nextInt(mainMoves.length);
            } while (sliceInd == slice);
            scramble[s] = mainMoves[sliceInd];
            scramble[s] += getRandDirection();
            slice = sliceInd;
        }

        StringBuilder strBuilder = new StringBuilder();
        for (String aScramble : scramble) strBuilder.append(aScramble);
        return strBuilder.toString();

    }

    /**
     * Uses a fresh Random on each call; prime and empty are equally likely.
     */
    public String getRandDirection(){
        Random rand = new Random();
        return rand.nextBoolean() ? "'" : "";
    }

    /**
     * Writes 12 pairs "(a, b) / " with a newline after every fourth pair. Each value is
     * floor(random * 12) - 5, so it runs from -5 to 6; a random value near 1 gives 11 - 5 = 6.
     * Half the time one more single value is added.
     */
    public String square1()
    {
        String scramble = "";
        for (int i = 0; i < 12; i++)
        {
            scramble += "(" +
                    (int)(Math.floor(Math.random() * 12) - 5) + ", " +
                    (int)(Math.floor(Math.random() * 12) - 5) + ") / ";
            if ((i+1) % 4 == 0) {scramble += "\n";}
        }

        if(new Random().nextBoolean())
            scramble += "(" + (int)(Math.floor(Math.random() * 12) - 5) + ") / ";

        return scramble;
    }

    /**
     * Move-table entry: allowed decides whether the face may be drawn, and enables lists the faces
     * it unblocks once drawn. Every entry starts allowed.
     */
    class Item
    {
        public String[] enables;
        public boolean allowed = true;

        public Item(String[] enables)
        {
            this.enables = enables;
        }
    }
}
