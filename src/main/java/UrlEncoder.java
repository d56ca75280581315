/*
 * Performs form-style percent-encoding. Letters, digits and the marks -, _, . and * pass through,
 * and a space becomes +. Every other character is written through a charset writer and emitted as
 * %XX per byte in upper-case hex. The static initializer builds the safe-character table and sets
 * the default charset once, and encode returns the input object itself when nothing changed.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public final class UrlEncoder
{
    private UrlEncoder()
    {
    }

    private static boolean[] safeChars;

    private static String defaultCharset = "";

    static
    {
        // Covers codes 0 to 255; encode checks c < 256 before indexing.
        safeChars = new boolean[256];
        // 97 to 122, 65 to 90 and 48 to 57 are the ASCII lower-case letters, upper-case letters
        // and digits.
        for (int i = 97; i <= 122; i++)
        {
            safeChars[i] = true;
        }
        for (int i = 65; i <= 90; i++)
        {
            safeChars[i] = true;
        }
        for (int i = 48; i <= 57; i++)
        {
            safeChars[i] = true;
        }
        // Space (turned into + later), hyphen, underscore, period and asterisk.
        safeChars[32] = true;
        safeChars[45] = true;
        safeChars[95] = true;
        safeChars[46] = true;
        safeChars[42] = true;

        // The platform encoding property, or UTF-8 when it is missing or blank.
        defaultCharset = System.getProperty("microedition.encoding");
        if (defaultCharset == null || defaultCharset.trim().length() == 0)
        {
            defaultCharset = "UTF-8";
        }
    }

    public static String encode(String input, String charSet)
    {
        // lower case digits, turned to upper case when appended
        char[] base16 = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        ByteArrayOutputStream bytes = new ByteArrayOutputStream(10);
        OutputStreamWriter writer = null;

        try
        {
            // An unknown charSet falls back to the platform default, also for the writers opened
            // later; if that also fails, writer stays null and unsafe characters emit nothing.
            writer = new OutputStreamWriter(bytes, charSet);
        }
        catch (UnsupportedEncodingException e)
        {
            try
            {
                writer = new OutputStreamWriter(bytes, charSet = defaultCharset);
            }
            catch (UnsupportedEncodingException ee)
            {
            }
        }

        int c, i;
        StringBuffer result = new StringBuffer(input.length());
        boolean changed = false;
        // set after a safe character; the next unsafe one opens a new writer
        boolean toWriteOnStream = false;

        for (i = 0; i < input.length(); i++)
        {
            // charAt yields 0 to 65535, hence the range check before the table lookup.
            c = input.charAt(i);

            if (c < 256 && safeChars[c])
            {
                if (c == 32)
                {
                    c = '+';
                    changed = true;
                }
                result.append((char)c);
                toWriteOnStream = true;
            }
            else
            {
                try
                {
                    if (toWriteOnStream)
                    {
                        writer = new OutputStreamWriter(bytes, charSet);
                        toWriteOnStream = false;
                    }

                    if (writer != null)
                    {
                        // Writes one UTF-16 unit; the flush below moves its encoded bytes into the
                        // buffer.
                        writer.write(c);
                    }

                    // keep a surrogate pair together
                    if (c >= 0xd800 && c <= 0xdbff)
                    {
                        if (i + 1 < input.length())
                        {
                            int d = input.charAt(i + 1);
                            if (d >= 0xdc00 && d <= 0xdfff)
                            {
                                writer.write(d);
                                i++;
                            }
                        }
                    }
                    // Flushed for each character, so bytes holds exactly this character's encoding
                    // before it is read.
                    writer.flush();
                }
                catch (IOException e)
                {
                    // On a write error this character's bytes are dropped and nothing is appended
                    // for it.
                    bytes.reset();
                    continue;
                }
                byte[] bb = bytes.toByteArray();
                for (int j = 0; j < bb.length; j++)
                {
                    result.append('%');
                    // The & 0xf mask strips the sign bits that the shift carries in from a
                    // negative byte. Example: é in UTF-8 is the bytes C3 A9, emitted as %C3%A9.
                    char ch = base16[(bb[j] >> 4) & 0xf];
                    if (isAlpha(ch))
                    {
                        // Subtracting 32 maps an ASCII lower-case letter to its upper-case form.
                        ch -= 32;
                    }
                    result.append(ch);
                    ch = base16[bb[j] & 0xf];
                    if (isAlpha(ch))
                    {
                        ch -= 32;
                    }
                    result.append(ch);
                }
                bytes.reset();
                changed = true;
            }
        }

        // Example: "abc" comes back as the same object, while "a b" gives "a+b".
        if (changed)
        {
            return result.toString();
        }
        else
        {
            return input;
        }
    }

    private static boolean isAlpha(char ch)
    {
        // Among hex digits only a to f are letters, so the digits pass unchanged.
        return ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'));
    }
}
