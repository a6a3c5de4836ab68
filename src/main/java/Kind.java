/**
 * One step of an entry: its type and three numbers (2 dialog, 7 change, 8 item, 15 sleep).
 */
public class Kind {
    public int type;
    public int a;
    public int b;
    public int c;

    public Kind(int type, int a, int b, int c) {
        this.type = type;
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public int getType() {
        return type;
    }
}
