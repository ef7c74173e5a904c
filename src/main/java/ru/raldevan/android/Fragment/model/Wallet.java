/*
 * Describes one wallet entry: name, price, optional bonus text, image resource and optional
 * payment info. Each setter returns this, so an entry can be built in one chained expression.
 */
package ru.raldevan.android.Fragment.model;

public class Wallet  {
    public String bonus;
    public String name;
    public String price;
    public int image;
    public InfoPay infoPay;

    public Wallet setName(String name) {
        this.name = name;
        return this;
    }

    public Wallet setPrice(String price) {
        this.price = price;
        return this;
    }

    public Wallet setBonus(String bonus) {
        this.bonus = bonus;
        return this;
    }


    public Wallet setImageResource(int image) {
        this.image = image;
        return this;
    }

    /**
     * Setting payment info makes WalletAdapter show this entry with the buy button instead of the
     * earn-coins button.
     */
    public Wallet setInfoPay(int coins, String purchase) {
        this.infoPay =  new Wallet.InfoPay(coins, purchase);
        return this;
    }

    /**
     * Pairs a coin amount with a purchase string for one purchasable entry.
     */
    public class InfoPay{
        public int coins;
        public String purchase;

        public InfoPay(int coins, String purchase) {
            this.coins = coins;
            this.purchase = purchase;
        }
    }
}
