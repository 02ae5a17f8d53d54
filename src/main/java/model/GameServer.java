/*
 * Mutable holder for a Name, an int ThumbId and an IfChosen flag, filled by the constructor.
 */
package model;

public class GameServer {


    public String Name;
    public int ThumbId;
    public boolean IfChosen;
    public GameServer(String Name,int ThumbId,boolean IfChosen){
        this.Name = Name;
        this.ThumbId = ThumbId;
        this.IfChosen = IfChosen;
    }
}
