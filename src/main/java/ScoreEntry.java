/**
 * Formats a name and score as a fixed 17-character string: the trimmed name cut or space-padded to
 * 9 characters, then the decimal score cut or padded to 8. Example: GAWAIN with 25000 gives
 * "GAWAIN   25000   ". Each character is narrowed to a byte.
 */
final class ScoreEntry
{
    public String name;
    public int score;

    public String toString()
    {
        byte[] nameBytes = new byte[9];
        byte[] scoreBytes = new byte[8];
        String trimmedName = this.name.trim();
        String scoreStr = Integer.toString(this.score);

        int i = 0;
        while (i < 9 && i < trimmedName.length()) {
            nameBytes[i] = (byte) trimmedName.charAt(i);
            i++;
        }
        while (i < 9) {
            nameBytes[i] = 32; // spaces
            i++;
        }

        i = 0;
        while (i < 8 && i < scoreStr.length()) {
            scoreBytes[i] = (byte) scoreStr.charAt(i);
            i++;
        }
        while (i < 8) {
            scoreBytes[i] = 32;
            i++;
        }

        return new StringBuffer().append(new String(nameBytes)).append(new String(scoreBytes)).toString();
    }
}
