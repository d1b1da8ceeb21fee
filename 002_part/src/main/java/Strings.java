/**
 * Holds the game's fixed on-screen text as static constants: help and story pages, the
 * level-by-level cutscene dialogue, the credits, and short labels for menus, options and status
 * lines. There is no behaviour here; other code picks an entry by array index or by constant name,
 * so the order of the arrays must be kept when editing.
 */
public class Strings
{

    /**
     * Four pages chosen by position: 0 story, 1 general help, 2 player controls, 3 alternative
     * player controls, as the block comments mark. Breaks are written as '~' characters inside one
     * string instead of newlines, with '~~' between paragraphs and '~~~' after a heading, so keep
     * that marker when editing text. Inserting a page shifts every later index.
     */
    public static final String[] ruleString = { /*Story*/
        "Three hundred years ago Vampires walked the earth, living in the shadows and darkness and preying on the innocent.~~Many people lived in fear of Vampires and of their ruler, Count Dracula. He was killed many times but always rose again. It seemed that Dracula truly was immortal.~~Finally, Dr. Von Jäger hatched a plan. Dracula needed to be dismembered and his remains locked away in secret and remote locations. If successful, Vampires will have truly been beaten.~~So it happened and the Vampire nation was wiped out. However, one remained alive, Count Dracula's heir, his daughter Eve! If she could retrieve all the parts of Dracula's body and bring them together, he could be reborn. Only he had the power to rebuild the Vampire dynasty...",

        /*General Help*/
        "Screen Layout~~~Top Left Corner - Health Meter. As Eve loses health the glass bulb will drain of blood. It will fill up whenever she feeds.~~Bottom Right Corner - Weapon Meter. Displays the number of stakes Eve has, or if she is able to bite an enemy.~~Power Ups~~Eve can collect these to temporarily transform or speed up.~~Bat - Control the bat up, down, left or right using the standard directional controls.~~Super Speed - Standard controls, but enemies will slow down.~~Vapour - Standard controls. Makes Eve invisible to enemy characters.",
        /*Player Controls*/
        "4 / D-pad Left - Move Left.~~6 / D-pad Right - Move Right.~~2 / D-pad Up - Jump Up (Eve can be controlled in mid-jump using the left and right keys). If Eve is standing by a ladder, press 2 to make her climb it.~~8 / D-pad Down  - Climb down ladders.~~(Extra Key Controls)~~3 - Fast Jump. Eve will jump diagonally up and right.~~5 / Fire - Attack. If Eve has stakes, pressing 5 will make her throw one of them. If Eve is within close range of a Vampire hunter she will perform a biting attack and regain some energy.",
        /*Alternative Player Controls*/
        "2 / D-pad Left - Move Left.~~* / D-pad Right - Move Right.~~1 / D-pad Up - Jump Up (Eve can be controlled in mid-jump using the left and right keys). If Eve is standing by a ladder, press 2 to make her climb it.~~3 / D-pad Down  - Climb down ladders.~~(Extra Key Controls)~~0 - Fast Jump. Eve will jump diagonally up and right.~~# / Fire - Attack. If Eve has stakes, pressing 5 will make her throw one of them. If Eve is within close range of a Vampire hunter she will perform a biting attack and regain some energy."


    };

    /**
     * One inner array per cutscene, numbered 0 to 15 by the block comments, so sixteen in all.
     * Inner arrays differ in length, from two lines (index 1) to six (indexes 2, 5 and 14), so
     * code reading them must use each inner length. A "Level N" line comes first in most, but at
     * indexes 3, 6, 9 and 12 a boss line comes before it, and index 15 has none. The text does not
     * record who speaks each line. Trailing commas after the last element are allowed by Java and
     * add no entry.
     */
    public static final String[][] cutString = {
        /*Intro - 0*/
        {
        "Level 1",
        "The first part of my father's remains are hidden down here somewhere, but I had better be careful it could be heavily guarded..."},

        /*End Level 1 - 1*/
        {
        "Level 2",
        "They're definitely hiding it here, why would all these vampire hunters be around?"},

        /*End Level 2 - 2*/
        {
        "Level 3",
        "So we finally meet.",
        "And you are?",
        "Joanna Von Jäger.",
        "Von Jäger!!!",
        "YES! And I will now finish what my grandfather set out to do and wipe the filth of your kind from the Earth. Forever!!!",},

        /*End Level 3 - 3*/
        {
        "You got lucky this time vampire!",
        "Level 4",
        "I'm sure I've been here before, killed here, fed here!"},

        /*End Level 4 - 4*/
        {
        "Level 5",
        "Damn! The sun is about to rise, and if I don't move fast they'll move the remains, I'll have to risk it."},

        /*End Level 5 - 5*/
        {
        "Level 6",
        "It appears you are stronger than I thought.",
        "I will drink your blood this time!",
        "NEVER!!",
        "I have killed many of your army and you shall follow them.",
        "DIE!!!"},

        /*Boss Battle Level 6 Loss -6*/
        {
        "Damn you! I think I broke a nail!",
        "Level 7",
        "I sense of Dracula's remains are here, most likely in a cave somewhere up here."},

        /*End Level 7 - 7*/
        {
        "Level 8",
        "HSSSS sunrise again! How can this be taking so long?"},

        /*End Level 8 - 8*/
        {
        "Level 9",
        "You are indeed a mighty warrior to have made it this far without dying.",
        "Yes and you are getting weaker, hand over my fathers remains and I will kill you quickly.",
        "You will never get Dracula's remains!"},

        /*Boss Battle Level 9 Loss - 9*/
        {
        "hrmmph!",
        "Level 10",
        "I don't believe it, this Castle is, WAS my father's, the Von Jägers will pay for all eternity for this!"},

        /*End Level 10*/
        {
        "Level 11",
        "I still remember some of the hidden passages here, I'll get my father's body together quicker than they realise."},

        /*End Level 11*/
        {
        "Level 12",
        "HA Ha ha ha, you fool did you honestly think we didn't know about the hidden passages? We deliberately lead you here on purpose.",
        "I have defeated you 3 times, you are no match for the daughter of Count Dracula!",
        "Dracula was defeated by a Von Jäger, and so shall you!"},

        /*Boss Battle Level 12 Loss - 12*/
        {
        "you win again vampire, but there is no way you will find the last piece!",
        "Level 13",
        "Nearly done, I'm so tired but soon my father will be restored and darkness can reign supreme."},

        /*End Level 13*/
        {
        "Level 14",
        "Ha, they hid my father's heart in his own crypt! How fitting that his rebirth will take place here."},

        /*End Level 14*/
        {
        "Level 15",
        "Well I hoped you would make it this far.",
        "So you could finally kill me? HA!",
        "You may laugh, but I am going to destroy you.",
        "I'll make you suffer the worst fate. You'll become the first of our new Dynasty of vampires.",
        "NEVER!!! This ends NOW…"},

        /*Boss Battle Level 15 Loss - 15*/
        {
        "No Nooooooooo.",
        "And now my Father will be Reborn and he will take you as his first!",
        "...",
        "I am REBORN!!!"
        },

    };

    public final static String creditString =
        "Design: Alex Carter, Sam Porter~~Code: Sam Porter.~~Art: Alex Carter, Chris Dunn.~~Producer: Jo Ellis.~~Produced by Northwind Europe.~Software copyright 2003 Northwind Group.";

    /**
     * String1 to String32 are compile-time constants, so Java copies their values into each class
     * that reads them; after changing one, recompile every class that uses it, not just this one.
     * Their numbers skip values, so find each by its text.
     */
    public static final String String1 =
        "game over!";

    public static final String String2 =
        "vampire :";

    public static final String String3 =
        "bloodline";

    /**
     * play, help, options and exit game are four consecutive labels; the menu reset in
     * ScrollTimerTask sets numMenuItems to 4.
     */
    public static final String String5 =
        "play";

    public static final String String6 =
        "help";

    public static final String String7 =
        "options";

    public static final String String8 =
        "exit game";

    public static final String String10 =
        "sound";

    public static final String String11 =
        "on";

    public static final String String12 =
        "off";

    public static final String String13 =
        "main menu";

    public static final String String14 =
        "back";

    public static final String String15 =
        "exit";

    /**
     * Keeps its capital and question mark, unlike the lowercase labels around it.
     */
    public static final String String16 =
        "Continue?";

    public static final String String19 =
        "loading";

    /**
     * Label text matching the creditString page.
     */
    public static final String String24 =
        "credits";

    /**
     * story, general help and player controls name the first three pages of ruleString in the same
     * order.
     */
    public static final String String25 =
        "story";

    public static final String String26 =
        "general help";

    public static final String String27 =
        "player controls";

    public static final String String30 =
        "reset game";

    public static final String String31 =
        "graphics";

    public static final String String32 =
        "sprites";
}
