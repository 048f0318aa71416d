/*
 * Tracks a delivered or not-delivered flag for each customer and stores it as one byte per
 * customer in a file under the app data folder. The flag array and the last-change time are
 * static, so every instance shares them, and constructing a new instance replaces the array for
 * all of them. A customer number is shifted by the first week file's lowest customer number to
 * find its slot. tooLong reports when no flag has changed for six hours.
 */
package test2.milk.com.myapplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class t_DelFlag extends ArrayList
{
    public static GlobalData app() {return GlobalData.getInstance();}

    public static boolean cust[];
    public static long time;

    public t_DelFlag(int size){
       cust = new boolean[size];
    }
    public void set(int index, boolean delived){
        // The slot is index minus Cust_Min(), so with a minimum of 100, customer 105 lands in slot
        // 5. Each change also refreshes the shared timestamp.
        cust[index-GlobalData.Weekf[0].Cust_Min()] = delived; time = System.currentTimeMillis(); }
    public boolean getDelived(int index){ return cust[index-GlobalData.Weekf[0].Cust_Min()]; }

    public boolean tooLong(){

    long timenow = System.currentTimeMillis();
    // 6 h × 60 min × 60 s × 1000 ms gives 21,600,000 ms. Before the first set, time is 0, so this
    // check returns true.
    long mills = 6 * 60 * 60 * 1000;
    if(timenow -time  > mills) return true; else return false;

    }

    public boolean anySet(){
      for(int i = 0; i < cust.length; i++){
          if(cust[i] == true){
              return true;
          }
       }
      return false;

}

    public void save() {


        File file = null;
        File dir = new File(app().data_folder);
        FileOutputStream trans = null;

        try {
            dir.mkdirs();
            file = new File(dir,app().Del_Flag_filename);
            if (!file.exists()) file.createNewFile();
        } catch (IOException e) {e.printStackTrace();}

        try {   trans = new FileOutputStream(file);

        } catch (FileNotFoundException e) {e.printStackTrace();}
        try {
            for(int i = 0; i < cust.length; i++){

               // The file holds one byte per slot, in slot order: 1 means delivered and 0 means
               // not delivered.
               if(cust[i] == true){
                trans.write(1);} else trans.write(0);
            }


            trans.close();
        } catch (IOException e) {

            e.printStackTrace();
        }

    }

    public void load() {




        File app_fl = null;
        app_fl = new File(app().data_folder, app().Del_Flag_filename);

        FileInputStream fis = null;
        if (app_fl.exists()) {

            try {
                fis = new FileInputStream(app_fl);
                byte[] fdata = new byte[(int) app_fl.length()];
                try {

                    fis.read(fdata);

                    // Copies only as many slots as both the array and the file hold, and any slots
                    // beyond that keep their current values. Any byte other than 1 is read as
                    // false.
                    for (int i = 0; i < cust.length && i < fdata.length; i++){

                        cust[i] = fdata[i] == 1? true: false;
                     }



                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }


    }

        public void delete() {

            File file = new File(app().data_folder, app().Del_Flag_filename);
            if (file.exists())  file.delete();
        }
}
